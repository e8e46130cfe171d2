/*
 * Shows one character's story in a scrollable, dot-matrix styled screen, taking the story text and
 * character name from the "character_story" and "character_name" intent extras. Both fonts load
 * from assets under the folder prefix returned by AbriizApplication.getPatientGameChoiceText().
 * Returning from this screen targets CollectionItemActivity with the same character name, and both
 * cheat-bar callbacks do nothing.
 */
package com.zennofen.abriiz.game.screens.story;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.core.AndroidActivityBase;
import com.zennofen.abriiz.game.core.CheatBarHeader;
import com.zennofen.abriiz.game.screens.collection.CollectionItemActivity;

import java.util.HashMap;

public class CharacterStoryActivity extends AndroidActivityBase implements CheatBarHeader.OnCheatButtonClickListener{

	private TextView storyTextView, titleTextView;
	private String characterStory;
	private String characterName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_collection_story);
		Intent parentIntent = getIntent();
		characterStory = parentIntent.getStringExtra("character_story");
		characterName = parentIntent.getStringExtra("character_name");
		Typeface tf = Typeface.createFromAsset(getAssets(), new StringBuilder(String.valueOf(AbriizApplication.getPatientGameChoiceText()))
																						.append("/Collection/fonts/DOTMATRI.TTF").toString());
		Typeface tfb = Typeface.createFromAsset(getAssets(), new StringBuilder(String.valueOf(AbriizApplication.getPatientGameChoiceText()))
																						.append("/Collection/fonts/DOTMBold.TTF").toString());
		
		//Story text
		storyTextView = (TextView)findViewById(R.id.StoryTextView);
		storyTextView.setText(characterStory);
		// Without a movement method the TextView would clip a long story instead of letting it
		// scroll.
		storyTextView.setMovementMethod(new ScrollingMovementMethod());
		storyTextView.setTypeface(tf);
		
		//Title
		titleTextView = (TextView)findViewById(R.id.StoryTitleTextView);
		// Upper-cases only the first letter, e.g. "luna" becomes "Luna"; substring(0, 1) needs a
		// non-empty name, so an empty extra throws here.
		titleTextView.setText(new StringBuilder(String.valueOf(characterName.substring(0, 1).toUpperCase()))
												.append(characterName.substring(1)).toString());
		titleTextView.setTypeface(tfb);
		
	}
	
	@Override
	protected Class<?> getActivityToReturnClass() {
		return CollectionItemActivity.class;
	}
	
	@Override
	protected HashMap<String, String> getActivityToReturnParameters() {
		// The name goes back under the same key it was read from.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("character_name", characterName);
		return parameters;
	}
	
	@Override
	public void onCheatButtonClick() {
		// No cheat button used here
	}
	
	@Override
	public void onRemoveButtonClick() {
	}
}
