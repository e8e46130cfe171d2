/*
 * Runs the game's main screen and lays Android widgets over the view handed to
 * initializeControlButtons: an apply-action button, a collection button, an info icon and a
 * progress message. initializeControlButtons reads the patient, account, points and game state and
 * builds every widget from them. Button clicks go through one ControlButtonsNotifier to the
 * listeners added by addControlActivitiesListener. Game code calls enableApplyActionButton and
 * disableApplyActionButton, which fade the apply button in or out on the UI thread. Cheat and
 * remove clicks re-read GameState and rebuild the progress text.
 */
package com.zennofen.abriiz.game.screens.main;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.ApplicationListener;
import com.zennofen.abriiz.Abriiz;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PointsState;
import com.zennofen.abriiz.game.core.ControlButtonsListener;
import com.zennofen.abriiz.game.core.ControlButtonsNotifier;
import com.zennofen.abriiz.game.core.OpenGLActivityBase;
import com.zennofen.abriiz.game.data.GameState;
import com.zennofen.abriiz.game.screens.about.AboutAbriizlingsActivity;
import com.zennofen.abriiz.game.simulation.ActivityItemBase;
import com.zennofen.abriiz.game.simulation.AdoptActivity;
import com.zennofen.abriiz.game.simulation.FeedAndScaleActivity;
import com.zennofen.abriiz.game.simulation.GiveGiftActivity;
import com.zennofen.abriiz.game.simulation.OpenCrateActivity;
import com.zennofen.abriiz.game.simulation.SimpleFeedActivity;

/**
 * Creates the android button widgets and initiates the game.
 */
public class AbriizlingsActivity extends OpenGLActivityBase {
	
	//these animations are used for the fade in and fade out functionality of the apply button.
	private Animation applyActionButtonFadeIn;
	/**
	 * Its end listener, set in onCreate, hides the button with GONE. An AlphaAnimation does not
	 * keep its final alpha by default, so without that the button would reappear fully opaque once
	 * the fade ends.
	 */
	private Animation applyActionButtonFadeOut;
	
	/**
	 * Created hidden in initializeControlButtons. Its label is rewritten on every call to
	 * enableApplyActionButton.
	 */
	private Button applyActionButton;
	private Button showCollectionButton;
	private ImageView infoButton;
	
	/**
	 * Created in onCreate. The click listeners read this field only when a click happens, and
	 * addControlActivitiesListener adds receivers to it.
	 */
	private ControlButtonsNotifier notifier;
	
	/**
	 * Its condition value, "life" or "fitquest" versus anything else, picks the button text colors
	 * and the collection button icons.
	 */
	private AbriizAccount account;
	
	//allows the apply action button text to be shortened based on the size of the screen
	private Boolean showShortActionLabel = false;
	/**
	 * The patient's context is used to read the points state and the game state. gameState is
	 * re-read after cheat and remove clicks so the progress message follows the stored points.
	 */
	private Patient mPatient; //for progress message
	private PointsState pointsState;	//for progress message
	private GameState gameState;	//for progress message
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created after the base onCreate, before any button click can reach it.
		this.notifier = new ControlButtonsNotifier();

		//build apply action animation
		this.applyActionButtonFadeIn = new AlphaAnimation(0.0f , 1.0f);
		// Fade-in from fully transparent to opaque over 3000 ms, which is 3 seconds. The fade-out
		// below mirrors it.
		this.applyActionButtonFadeIn.setDuration(3000);
		//build apply action out animation
		this.applyActionButtonFadeOut = new AlphaAnimation(1.0f , 0.0f);
		this.applyActionButtonFadeOut.setDuration(3000);
		this.applyActionButtonFadeOut.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE rather than INVISIBLE, so the hidden button takes no space in the button
				// row.
				AbriizlingsActivity.this.applyActionButton.setVisibility(View.GONE);
			}
		});
		
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		//set text for header back button
	    Button back = (Button)findViewById(R.id.back);
		// Runs on every start, so the header's back button text is reapplied each time the
		// activity becomes visible.
		back.setText(getString(R.string.header_back_text));
	}
	
	@Override
	protected void initializeControlButtons(View view) {
		// Read first because the patient's context is passed to the account, points and game state
		// reads that follow.
		mPatient = Patient.readFromFile(AbriizApplication.getAppContext());
		account = new AbriizAccount(mPatient.getContext());
		pointsState = PointsState.readFromFile(mPatient.getContext());
		gameState = GameState.readFromFile(mPatient.getContext());
		
		LinearLayout buttonsLinearContainer = new LinearLayout(this);
		// The fixed ids 20, 21, 2020 and 5050 tag the created views. Only 5050 is looked up again,
		// by the cheat and remove handlers.
		this.applyActionButton = new Button(this, null ,android.R.attr.buttonStyle);
		this.applyActionButton.setId(20);
		this.applyActionButton.setTextAppearance(this, R.style.abriiz_game_buttons_text);
		
		// the life and fitquest versions use their own button text color
		if(this.account.getCondition().equals("life") || this.account.getCondition().equals("fitquest"))
			this.applyActionButton.setTextColor(getResources().getColor(R.color.life_button_text));
		else
			this.applyActionButton.setTextColor(getResources().getColor(R.color.button_text));
		
		// Single line, marquee ellipsize, a repeat limit of -1 (repeat forever) and selected=true
		// let long action labels scroll. A marquee only runs while the view is selected or
		// focused.
		this.applyActionButton.setGravity(Gravity.CENTER);
		applyActionButton.setSingleLine();
		applyActionButton.setEllipsize(TextUtils.TruncateAt.MARQUEE); //enable text scrolling in button
		applyActionButton.setMarqueeRepeatLimit(-1);
		applyActionButton.setHorizontallyScrolling(true);
		applyActionButton.setSelected(true);
		// Fills the row's height. Its 5 px right margin plus the collection button's 5 px left
		// margin leaves a 10 px gap between the two buttons.
		LinearLayout.LayoutParams applyActionButtonLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		applyActionButtonLayout.rightMargin=5;
		applyActionButtonLayout.leftMargin=10;
		this.applyActionButton.setLayoutParams(applyActionButtonLayout);
		OnClickListener applyActionButtonListener = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				notifier.onConsumeSequenceButtonClick();
			}
		};
		this.applyActionButton.setOnClickListener(applyActionButtonListener);
		// Stays hidden until enableApplyActionButton supplies a label.
		this.applyActionButton.setVisibility(View.GONE);
		buttonsLinearContainer.addView(this.applyActionButton);

		this.showCollectionButton = new Button(this, null ,android.R.attr.buttonStyle);
		this.showCollectionButton.setId(21);
		// Only the exact text "Abriizlings" selects the Abriizlings strings. Any other value falls
		// back to the Cardlings text.
		if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
			this.showCollectionButton.setText(R.string.abriizlingsCollectionButton);
		else
			this.showCollectionButton.setText(R.string.cardlingsCollectionButton);
		
		this.showCollectionButton.setTextAppearance(this, R.style.abriiz_game_buttons_text);
		
		// the life and fitquest versions use their own button text color
		if(this.account.getCondition().equals("life") || this.account.getCondition().equals("fitquest"))
			this.showCollectionButton.setTextColor(getResources().getColor(R.color.life_button_text));
		else
			this.showCollectionButton.setTextColor(getResources().getColor(R.color.button_text));
		
		this.showCollectionButton.setGravity(Gravity.CENTER);
		this.showCollectionButton.setSingleLine();
		this.showCollectionButton.setEllipsize(TextUtils.TruncateAt.END);
		this.showCollectionButton.setMarqueeRepeatLimit(-1);
		this.showCollectionButton.setHorizontallyScrolling(true);
		this.showCollectionButton.setSelected(true);
		LinearLayout.LayoutParams showCollectionButtonLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		showCollectionButtonLayout.rightMargin=10;
		showCollectionButtonLayout.leftMargin=5;
		this.showCollectionButton.setLayoutParams(showCollectionButtonLayout);
		
		//Sets the drawable images based on the account condition and whether it is Abriizlings or Cardlings
		if(this.account.getCondition().equals("life") || this.account.getCondition().equals("fitquest")){
			if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings")) 
				this.showCollectionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.life_game_collectionbutton_blimp_hd, 0, 0, 0);
			else
				this.showCollectionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.life_game_collectionbutton_mydeck_hd, 0, 0, 0);
		}
		else{ //all other patient versions
			if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings")) 
				this.showCollectionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.game_collectionbutton_blimp_hd, 0, 0, 0);
			else
				this.showCollectionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.game_collectionbutton_mydeck_hd, 0, 0, 0);
		}
				
		// Puts 10 px between the left-hand icon and the button text.
		this.showCollectionButton.setCompoundDrawablePadding(10);
		
		
		
		OnClickListener showCollectionButtonListener = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				notifier.onViewCollectionButtonClick();
			}
		};
		this.showCollectionButton.setOnClickListener(showCollectionButtonListener);
		buttonsLinearContainer.addView(this.showCollectionButton);
		
		//Creates Info button
		infoButton = new ImageView(this);
		infoButton.setImageResource(R.drawable.game_info_button);
		//positions button at the top right of the view
		infoButton.setId(2020);
		// Aligned to the parent's top and right, with a dimension-resource top margin and a fixed
		// 20 px right margin.
		RelativeLayout.LayoutParams infoBtnLayout = new RelativeLayout.LayoutParams(
			    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		infoBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		infoBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		infoBtnLayout.topMargin = getResources().getDimensionPixelSize(R.dimen.about_game_info_icon_margin);
		infoBtnLayout.rightMargin = 20;
		infoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(AboutAbriizlingsActivity.class);
			}
		});
		
		//Creates text view to show progress message above character
		String progressMessageString = pointsState.getCurrentCharacterProgressMessage(mPatient.getContext(), gameState);
			
		// Given id 5050 so onCheatButtonClick and onRemoveButtonClick can find this view and
		// update its text.
		TextView progressMessage = new TextView(this);
		progressMessage.setId(5050);
		progressMessage.setTextColor(getResources().getColor(R.color.white));
		progressMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_game_points_progress_background));
		// Background alpha 153 of 255, about 60% opaque.
		progressMessage.getBackground().setAlpha(153);
		progressMessage.setPadding(0, getResources().getDimensionPixelSize(R.dimen.about_game_progress_message_padding),
				0, getResources().getDimensionPixelSize(R.dimen.about_game_progress_message_padding));
		progressMessage.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Messages containing "Ready" or "Congratulations" are shown plain. Any other message has
		// its text before the first space set bold. Example: for "12 points to go", indexOf(" ")
		// is 2, so characters 0–1, "12", are bold.
		if(progressMessageString.contains("Ready") || progressMessageString.contains("Congratulations")){	
			progressMessage.setText(progressMessageString);
		} else {
			Integer startOfSpan = 0;
			Integer endOfSpan = progressMessageString.indexOf(" ");
			Spannable spanString = new SpannableString(progressMessageString);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), startOfSpan, endOfSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			progressMessage.setText(spanString);
		}
		
		// Spans the full width at the top of the parent, above the game view.
		RelativeLayout.LayoutParams progressMessageLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressMessageLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		progressMessageLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
				
		RelativeLayout.LayoutParams buttonsContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonsContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, view.getId());
		buttonsContainerParams.bottomMargin = 10;

		// setting weights to place the apply action and view collection buttons at the bottom right of the screen in their own container.
		int screenSize = (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK);
		//only show short label for buttons on small and normal screens
		if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
        		screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			this.showShortActionLabel = true;
		// Right gravity pushes the button row to the right edge of the bottom strip.
		RelativeLayout buttonsContainer = new RelativeLayout(this);
		buttonsContainer.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams buttonsLinearContainerParams;
		if(this.showShortActionLabel)
			buttonsLinearContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		else
			buttonsLinearContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.7f);
		// The buttons row, progress message and info icon are then added to the game view in that
		// order. Views added later draw on top.
		buttonsContainer.addView(buttonsLinearContainer, buttonsLinearContainerParams);
		
		//add views to layout.
		((ViewManager)view).addView(buttonsContainer, buttonsContainerParams);
		((ViewManager)view).addView(progressMessage, progressMessageLayout);
		((ViewManager)view).addView(infoButton, infoBtnLayout);
	}

	@Override
	protected ApplicationListener getGameInstance() {
		// The game gets this activity, which it later uses for UI-thread work and to restart this
		// screen after a sync.
		return new AbriizlingsGame(this);
	}

	@Override
	protected Integer getLayoutResourceId() {
		return R.layout.activity_abriizlings;
	}

	@Override
	protected Class<?> getActivityToReturnClass() {
		// The Abriiz class is the activity class this screen returns to.
		return Abriiz.class;
	}
	
	public void addControlActivitiesListener(ControlButtonsListener listener){
		// Listeners added here receive the apply, collection, cheat and remove clicks forwarded by
		// the notifier.
		this.notifier.addListener(listener);
	}
	
	@Override
	public void onCheatButtonClick(){
		// Listeners are notified first. GameState is then re-read from file, so the message is
		// built from the state stored after they ran.
		this.notifier.onCheatButtonClick();
		gameState = GameState.readFromFile(mPatient.getContext());
		// Finds the progress TextView created with id 5050 in initializeControlButtons. The same
		// bold-first-word rule as there is applied.
		TextView progressMessage = (TextView)findViewById(5050);
		String progressMessageString = pointsState.getCurrentCharacterProgressMessage(mPatient.getContext(),  gameState);
		//refreshes progress text to reflect change in points
		if(progressMessageString.contains("Ready") || progressMessageString.contains("Congratulations")){
			progressMessage.setText(progressMessageString);
		} else {
			Integer startOfSpan = 0;
			Integer endOfSpan = progressMessageString.indexOf(" ");
			Spannable spanString = new SpannableString(progressMessageString);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), startOfSpan, endOfSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			progressMessage.setText(spanString);
		}
	}
	
	
	@Override
	public void onRemoveButtonClick(){
		// Same sequence as onCheatButtonClick: notify listeners, re-read GameState, then rebuild
		// the progress message.
		this.notifier.onRemoveButtonClick();
		gameState = GameState.readFromFile(mPatient.getContext());
		TextView progressMessage = (TextView)findViewById(5050);
		String progressMessageString = pointsState.getCurrentCharacterProgressMessage(mPatient.getContext(),  gameState);
		//refreshes progress text to reflect change in points
		if(progressMessageString.contains("Ready") || progressMessageString.contains("Congratulations")){
			progressMessage.setText(progressMessageString);
		} else {
			Integer startOfSpan = 0;
			Integer endOfSpan = progressMessageString.indexOf(" ");
			Spannable spanString = new SpannableString(progressMessageString);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), startOfSpan, endOfSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			progressMessage.setText(spanString);
		}
		
	}

	/**
	 * Shows the apply action button with a label for the given activity item.
	 * The label depends on the patient's game choice as returned by
	 * AbriizApplication.getPatientGameChoiceText() ("Abriizlings" or otherwise Cardlings).
	 */
	public void enableApplyActionButton(String shortCharacterDisplayName, final ActivityItemBase activityItemBase){
		// A null item leaves the button untouched.
		if(activityItemBase != null){
			// Widget changes must happen on the UI thread. runOnUiThread runs the block at once
			// when already there, otherwise it posts it.
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					//read up to date patient
					mPatient = Patient.readFromFile(AbriizApplication.getAppContext());

					// Crate labels are display name plus crate word, on every screen size. Feed
					// and adopt labels use a fixed Cardlings string; for Abriizlings they are the
					// display name alone on short-label screens, else name plus character.
					// Example: item "Feed" and character "Bo" give "Feed Bo".
					if(activityItemBase instanceof OpenCrateActivity){
						if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
							applyActionButton.setText(
									String.format("%1$s %2$s", 
											((OpenCrateActivity)activityItemBase).getDisplayName(),
											getResources().getString(R.string.abriizlingsCrate))
					
					
									);
					else
						applyActionButton.setText(
								String.format("%1$s %2$s", 
										((OpenCrateActivity)activityItemBase).getDisplayName(),
										getResources().getString(R.string.cardlingsCrate))
				
				
								);
					}

					else if(activityItemBase instanceof SimpleFeedActivity || activityItemBase instanceof FeedAndScaleActivity){
						// Covers both plain and scaling feed items with the same labels.
						if(showShortActionLabel){
							if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
								applyActionButton.setText(
										String.format("%1$s",
												activityItemBase.getDisplayName())
										);
							else
								applyActionButton.setText(R.string.cardlingsFeed);
						}
						else
							if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
								applyActionButton.setText(
										String.format("%1$s %2$s", 
												activityItemBase.getDisplayName(), shortCharacterDisplayName)
										);
							else
								applyActionButton.setText(R.string.cardlingsFeed);
					}
					
					//check if adopt activity
					else if(activityItemBase instanceof AdoptActivity){
						// Mirrors the feed branch, with the Cardlings adopt string.
						if(showShortActionLabel){
							if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
								applyActionButton.setText(
										String.format("%1$s",
												activityItemBase.getDisplayName())
										);
							else
								applyActionButton.setText(R.string.cardlingsAdopt);
						}
						else
							if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
								applyActionButton.setText(
										String.format("%1$s %2$s", 
												activityItemBase.getDisplayName(), shortCharacterDisplayName)
										);
							else
								applyActionButton.setText(R.string.cardlingsAdopt);
					}
							
						
					

					else if(showShortActionLabel){
						// This check comes before the GiveGiftActivity branch, so on short-label
						// screens every remaining type, gifts included, shows only its display
						// name.
						applyActionButton.setText(
								String.format("%1$s",
										activityItemBase.getDisplayName()));
							
					}
					else if(activityItemBase instanceof GiveGiftActivity){
						// Abriizlings gift label reads name, "to", character. Example: "Gift" and
						// "Bo" give "Gift to Bo".
						if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
							applyActionButton.setText(
									String.format("%1$s %2$s %3$s", 
											activityItemBase.getDisplayName(), "to", shortCharacterDisplayName)
									);
						else
							applyActionButton.setText(
									String.format("%1$s",
											activityItemBase.getDisplayName()));
					}
					else if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
						applyActionButton.setText(
								String.format("%1$s %2$s", 
										activityItemBase.getDisplayName(), shortCharacterDisplayName)
								);
					else
						applyActionButton.setText(
								String.format("%1$s",
										activityItemBase.getDisplayName()));

					// Made visible before the 3-second fade-in starts from alpha 0.
					applyActionButton.setVisibility(View.VISIBLE);
					applyActionButton.startAnimation(applyActionButtonFadeIn);
					// Restores clickability removed by disableApplyActionButton.
					applyActionButton.setClickable(true);
					// Reselects the button so a long new label keeps scrolling.
					applyActionButton.setSelected(true);
				}
			});
		}
	}
	
	public void disableApplyActionButton(){
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Click handling stops at once. The button is only set to GONE when the fade-out
				// ends.
				applyActionButton.setClickable(false);
				applyActionButton.startAnimation(applyActionButtonFadeOut);
				
			}
		});
	}

}
