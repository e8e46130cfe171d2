package com.zennofen.abriiz;

import android.app.Activity;

import com.zennofen.abriiz.data.AnswersBean;
import com.zennofen.abriiz.data.QuestionsBean;
import com.zennofen.abriiz.model.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the sign-up screens collect, held in statics from the group code to the register request.
 * Each screen also registers itself in activities so the last one can finish them all.
 */
public class SignInfo {

	/**
	 * Sign-up screens by simple class name.
	 */
	public static Map<String, Activity> activities = new HashMap<String, Activity>();

	public static String signGroupCode = "";
	public static String termsAndConditions = "";
	public static String signEmailAddress = "";
	public static String signPwd = "";
	public static String signPcwd = "";
	public static String signFirstNameString = "";
	public static String signLastNameString = "";
	public static String signStreetAddress = "";
	public static String signCity = "";
	public static String signState = "";
	public static String signZipCode = "";
	public static String signMainPhone = "";
	public static String signMoblePhone = "";

	/**
	 * The person the account is for: the user, or another person when isAnotherPerson is true.
	 */
	public static boolean isAnotherPerson = false;
	public static String signPFirstNameString = "";
	public static String signPLastNameString = "";

	/**
	 * 1 allows changes from the phone, 0 does not.
	 */
	public static int allowChangesFlag = 1;

	/**
	 * Set only for an invited sign-up; null leaves invitation_id out of the register request.
	 */
	public static Integer signInvitationId = null;

	public static List<Track> track_conditions = new ArrayList<Track>();
	public static List<QuestionsBean> questionsBeansList = new ArrayList<QuestionsBean>();

	/**
	 * Answers by question index.
	 */
	public static Map<Integer, AnswersBean> editViewMap = new HashMap<Integer, AnswersBean>();
	public static int whichQuestionIndex = 0;

	/**
	 * Starts a new sign-up: every value goes back to its default and each list or map is replaced
	 * by a new empty one, never null. The screens in activities stay, so they can still be
	 * finished at the end.
	 */
	public static void clear() {
		signGroupCode = "";
		termsAndConditions = "";
		signEmailAddress = "";
		signPwd = "";
		signPcwd = "";
		signFirstNameString = "";
		signLastNameString = "";
		signStreetAddress = "";
		signCity = "";
		signState = "";
		signZipCode = "";
		signMainPhone = "";
		signMoblePhone = "";
		isAnotherPerson = false;
		signPFirstNameString = "";
		signPLastNameString = "";
		allowChangesFlag = 1;
		signInvitationId = null;
		track_conditions = new ArrayList<Track>();
		questionsBeansList = new ArrayList<QuestionsBean>();
		editViewMap = new HashMap<Integer, AnswersBean>();
		whichQuestionIndex = 0;
	}
}
