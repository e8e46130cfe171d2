/*
 * XStream-mapped bundle of a user's basic data: game, questionnaire, device token and type,
 * conditions, triggers and prescriptions. Game, the lists and the prescription map start non-null,
 * but the questionnaire stays null when it is absent from the data. The questionnaire fields are
 * reached only through null-safe accessors. getPrescriptionsDosesCount walks the whole
 * prescription map to count scheduled doses.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("BasicInformation")
public class BasicInformation {

	@XStreamAlias(value = "Game")
	private Game mGame = new Game();

	public Game getGame() {
		return mGame;
	}

	public void setGame(Game game) {
		mGame = game;
	}
	

	@XStreamAlias(value = "Questionaire")
	private Questionaire mQuestionaire;

	/**
	 * Both questionnaire getters return null when no Questionaire element was read.
	 */
	public String getQuestionaireLink(){
		return null != mQuestionaire ? mQuestionaire.getLink() : null;
	}

	public String getQuestionaireTimeToNotify(){
		return null != mQuestionaire ? mQuestionaire.getTimeToNotify() : null;
	}
	@XStreamAlias("DeviceToken")
	private String mDeviceToken;
	
	public String getDeviceToken(){
		return mDeviceToken;
	}
	public void setDeviceToken(String token){
		mDeviceToken = token;
	}
	
	@XStreamAlias("DeviceType")
	private String mDeviceType;
	
	public String getDeviceType(){
		return mDeviceType;
	}
	public void setDeviceType(String type){
		mDeviceType = type;
	}
	
	@XStreamAlias("Conditions")
	private ArrayList<Condition> mConditions = new ArrayList<Condition>();
			
	/**
	 * Returns the backing list, so callers can add or remove conditions in place.
	 */
	public List<Condition> getConditions() {
		return mConditions;
	}

	@XStreamAlias("Triggers")
	private ArrayList<Trigger> mTriggers = new ArrayList<Trigger>();
			
	/**
	 * Returns the backing list itself, like getConditions.
	 */
	public List<Trigger> getTriggers() {
		return mTriggers;
	}
	
	@XStreamAlias("Prescriptions")
	private PrescriptionMap mPrescriptions = new PrescriptionMap();
	
	public PrescriptionMap getPrescriptions(){
		return mPrescriptions;
	}
	
	/**
	 * Counts doses in every prescription whose type is exactly "Dose::Scheduled". For example,
	 * prescriptions with 3 and 2 doses, of which 2 and 1 are scheduled, give 3. Every dose needs a
	 * non-null type, because equals is called on it.
	 */
	public Integer getPrescriptionsDosesCount(){
		Integer doseCount = 0;

		for(Prescription prescription : getPrescriptions().values()){

			for(Dose dose : prescription.getDoses().values()){
				String dosetype = dose.getDoseType();
				if(dosetype.equals("Dose::Scheduled")){
					doseCount++;
				}
			}
		}

		return doseCount;
	}
}
