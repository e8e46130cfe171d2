/*
 * Intro story screen that shows four images one at a time and then opens the main game. onCreate
 * picks one of two image sets from the patient game choice and starts with only the first image
 * visible. Each continue click hides the visible image and shows the next one. A click while the
 * fourth is shown marks the story as seen in the saved game state and starts AbriizlingsActivity
 * with the account from the launching intent.
 */
package com.zennofen.abriiz.game.screens.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.core.AbriizAccountLight;
import com.zennofen.abriiz.game.core.CheatBarHeader;
import com.zennofen.abriiz.game.data.GameState;
import com.zennofen.abriiz.game.screens.main.AbriizlingsActivity;

/**
 * This is the game intro screen.
 */

public class IntroductionActivity extends FragmentActivity implements CheatBarHeader.OnCheatButtonClickListener {
	
	/**
	 * Holds this activity so the click handler can read the game state and start the next
	 * activity.
	 */
	private Context context;
	
	public ImageButton continueButton;
	public ImageView introImage1;
	public ImageView introImage2;
	public ImageView introImage3;
	public ImageView introImage4;
	
	private AbriizAccountLight abriizAccountInfo;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_intro);
		
		introImage1 = (ImageView) findViewById(R.id.introImage1);
		introImage2 = (ImageView) findViewById(R.id.introImage2);
		introImage3 = (ImageView) findViewById(R.id.introImage3);
		introImage4 = (ImageView) findViewById(R.id.introImage4);
		
		continueButton = (ImageButton) this.findViewById(R.id.introContinueButton);
		// Visibility is the only record of the current story step, and onContinueButtonClick finds
		// the step by checking which image is visible, so exactly one image must start visible.
		introImage1.setVisibility(View.VISIBLE);
		introImage2.setVisibility(View.INVISIBLE);
		introImage3.setVisibility(View.INVISIBLE);
		introImage4.setVisibility(View.INVISIBLE);
		
		// Only the exact text Abriizlings selects the main story images; any other choice shows
		// the cardlings set.
		String patientGameChoiceText = AbriizApplication.getPatientGameChoiceText();
    	if (patientGameChoiceText.equals("Abriizlings")) {
    		introImage1.setImageResource(R.drawable.game_story_part_1);
    		introImage2.setImageResource(R.drawable.game_story_part_2);
    		introImage3.setImageResource(R.drawable.game_story_part_3);
    		introImage4.setImageResource(R.drawable.game_story_part_4);
        	continueButton.setImageResource(R.drawable.game_story_continue);
    	} else {
    		introImage1.setImageResource(R.drawable.game_story_cardlings_part_1);
    		introImage2.setImageResource(R.drawable.game_story_cardlings_part_2);
    		introImage3.setImageResource(R.drawable.game_story_cardlings_part_3);
    		introImage4.setImageResource(R.drawable.game_story_cardlings_part_4);
        	continueButton.setImageResource(R.drawable.game_story_cardlings_continue);
    	}
		
		// Kept only to be passed on unchanged to the next activity under the same extra key.
		abriizAccountInfo = (AbriizAccountLight) getIntent().getSerializableExtra("logon_user_info");
		context = this;
	}
	
	
	public void onContinueButtonClick(final View view) {
		// The checks run from the first image on; with image 2 visible, the second branch hides it
		// and shows image 3.
		if (introImage1.getVisibility() == View.VISIBLE) {
			introImage1.setVisibility(View.INVISIBLE);
			introImage2.setVisibility(View.VISIBLE);
		} else if (introImage2.getVisibility() == View.VISIBLE) {
			introImage2.setVisibility(View.INVISIBLE);
			introImage3.setVisibility(View.VISIBLE);
		} else if (introImage3.getVisibility() == View.VISIBLE) {
			introImage3.setVisibility(View.INVISIBLE);
			introImage4.setVisibility(View.VISIBLE);
		} else if (introImage4.getVisibility() == View.VISIBLE) {

			// The flag is set on the state read from the file and then written back, rather than
			// on a new state.
			final GameState gameState = GameState.readFromFile(context);
			gameState.setUserHasSeenStory(true);
			gameState.saveToFile(context);
	
			final Intent gameScreenIntent = new Intent(context, AbriizlingsActivity.class);
			// NO_HISTORY keeps the started activity out of the back stack once the user leaves it.
			gameScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			gameScreenIntent.putExtra("logon_user_info", abriizAccountInfo);
			context.startActivity(gameScreenIntent);
		}
	}

	/**
	 * Both cheat-bar callbacks are accepted and ignored on this screen.
	 */
	@Override
	public void onRemoveButtonClick() {
	}

	@Override
	public void onCheatButtonClick() {
	}

}
