/*
 * Header fragment that shows the logo for the chosen game. For user names in a fixed list it also
 * reveals add and remove cheat buttons, whose clicks are forwarded to the host activity. The host
 * must implement OnCheatButtonClickListener, which is checked on attach, and
 * AbriizAccountInfoProviderInterface, which is cast when the view is built.
 */
package com.zennofen.abriiz.game.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.Header;
import com.zennofen.abriiz.R;

import java.util.ArrayList;
import java.util.List;

public class CheatBarHeader extends Header
{
	private OnCheatButtonClickListener mCallback;
	
	/**
	 * Filled by an instance initializer in an anonymous ArrayList subclass, which is why it
	 * declares a serialVersionUID.
	 */
	private List<String> cheaters = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
	{
		add("jordan");
		add("heart");
		add("health");
		add("waipointes");
		add("asthma-user");
		add("heart-user");
		add("health-user");
		add("waipointes-user");
		add("life");
		add("fitquest");

		add("kim@demo.example");
		add("pat.tester+asidx4@sample.example");
		add("pat.tester+diidx2@sample.example");

		add("pat.tester+as1@sample.example");
		add("pat.tester+as2@sample.example");
		add("pat.tester+as3@sample.example");

		add("pat.tester+hridx4@sample.example");
		add("pat.tester+hridx2@sample.example");

		add("pat.tester+li1@sample.example");
		
		add("pat.tester+fq1@sample.example");
	}};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_cheat_bar_header, container, false);
		Button backButton = (Button) layout.findViewById(R.id.back);
		
		backButton.setOnClickListener(this);
		
		// Casts the host activity; a host without this interface throws ClassCastException here.
		AbriizAccountLight abriizAccountInfo = ((AbriizAccountInfoProviderInterface)getActivity()).getAbriizAccountInfo();
		
		ImageView headerImage  = (ImageView) layout.findViewById(R.id.checkBoxIcon);
		
		if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
			headerImage.setImageResource(R.drawable.game_logo_hd);
		else
			headerImage.setImageResource(R.drawable.cardlings_game_logo_hd);

		// This is an exact, case-sensitive match of the whole user name, so "Jordan" would not
		// enable the buttons.
		boolean contains = cheaters.contains(abriizAccountInfo.getUserName());

		// cheat buttons are only shown for listed test accounts
		if (contains)
		{
			Button addCheatButton = (Button) layout.findViewById(R.id.AddCheatButton);
			View.OnClickListener cheatButtonClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mCallback is set in onAttach, which the fragment lifecycle runs before
					// onCreateView, so it is non-null by the time a button can be clicked.
					mCallback.onCheatButtonClick();
				}
			};
			addCheatButton.setOnClickListener(cheatButtonClick);
			addCheatButton.setVisibility(View.VISIBLE);
			
			Button removeCheatButton = (Button) layout.findViewById(R.id.RemoveCheatButton);
			View.OnClickListener removeButtonClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.onRemoveButtonClick();
				}
			};
			removeCheatButton.setOnClickListener(removeButtonClick);
			removeCheatButton.setVisibility(View.VISIBLE);
		}
		
		return layout;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// Rethrown with the activity's name, so a host missing the interface fails on attach
			// rather than on the first click.
			mCallback = (OnCheatButtonClickListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnCheatButtonClickedListener");
		}
	}

	public interface OnCheatButtonClickListener
	{
		public void onCheatButtonClick();
		
		public void onRemoveButtonClick();
	}
}
