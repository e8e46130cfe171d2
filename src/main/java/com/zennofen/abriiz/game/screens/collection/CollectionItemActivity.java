/*
 * Shows one collected character in an OpenGL view and, for the Abriizlings game only, adds a
 * bottom bar with Story and Share buttons. getGameInstance reads the "character_name" extra that
 * CollectionActivity puts on the intent and creates a CollectionItemGame for it. It also stores
 * the name in characterName, which both button handlers later use to look the character up in
 * CharactersFactory. initializeControlButtons builds the bar in code and attaches it to the layout
 * it is given, and the return target is CollectionActivity.
 */
package com.zennofen.abriiz.game.screens.collection;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.ApplicationListener;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.game.characters.CharactersFactory;
import com.zennofen.abriiz.game.core.OpenGLActivityBase;
import com.zennofen.abriiz.game.screens.share.ShareScreenActivity;
import com.zennofen.abriiz.game.screens.story.CharacterStoryActivity;

import java.util.HashMap;

@SuppressLint("InlinedApi")
public class CollectionItemActivity extends OpenGLActivityBase {
	
	/** Fields **/
	private String characterName;
	private Button storyButton, shareButton;
	private Patient mPatient;
	private AbriizAccount account;
	/** Constructor **/
	public CollectionItemActivity() {
	}

	/** Abstract methods implementation **/
	@Override
	protected Class<?> getActivityToReturnClass() {
		return CollectionActivity.class;
	}

	@Override
	protected Integer getLayoutResourceId() {
		return R.layout.activity_game_collection_item_details;
	}

	@Override
	protected ApplicationListener getGameInstance() {
		Intent i = getIntent();
		characterName = i.getStringExtra("character_name");
		
		
		return new CollectionItemGame(this, characterName);
	}

	@Override
	protected void initializeControlButtons(View relativeLayout) {
		// The patient is read here to build the AbriizAccount, whose condition decides the button
		// text colour below.
		mPatient = Patient.readFromFile(this);
		account = new AbriizAccount(mPatient.getContext());
		if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))//bottom buttons to be shown only for Abriizlings game
		{
			RelativeLayout mainRel = new RelativeLayout(this);
			
			
			LinearLayout mainLin =  new LinearLayout(this);
			
			//Story button
			storyButton = new Button(this, null, android.R.attr.buttonStyle);
			// The id lets the button be found again with findViewById on the bar further down; the
			// Share button uses its own id for the same purpose.
			storyButton.setId(26);
			storyButton.setText(R.string.collectionCharacterStory);
			
			
			storyButton.setGravity(Gravity.CENTER);
			storyButton.setPadding(0, 0, 0, 0);
			storyButton.setSingleLine();
			// Only the "life" and "fitquest" conditions get white text; any other condition keeps
			// the text colour of the default button style.
			if(account.getCondition().equals("life") || account.getCondition().equals("fitquest"))
				storyButton.setTextColor(Color.parseColor("#ffffff"));
			storyButton.setEllipsize(TextUtils.TruncateAt.END);
			mainLin.addView(storyButton);
			
			
			LinearLayout.LayoutParams storyButtonParams = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.MATCH_PARENT,
				    LinearLayout.LayoutParams.MATCH_PARENT);
			// Both buttons have full width and weight 3 in the horizontal bar, so they split its
			// width equally; this 5-pixel right margin and Share's 5-pixel left margin leave a
			// 10-pixel gap between them.
			storyButtonParams.weight = 3;
			storyButtonParams.rightMargin = 5;
			
			storyButton.setLayoutParams(storyButtonParams);
		
			View.OnClickListener STORYBUTTON = new View.OnClickListener() {

				@Override
			     public void onClick(View v)
			     {
			     	HashMap<String, String> parameters = new HashMap<String, String>();
					// The story text and the character id are both looked up in CharactersFactory
					// by the name taken from the intent, and passed to CharacterStoryActivity as
					// string parameters.
					parameters.put("character_story", CharactersFactory.getInstance().getCharacter(characterName).getStory());
					parameters.put("character_name", CharactersFactory.getInstance().getCharacter(characterName).getCharacterId());
					startActivity(CharacterStoryActivity.class, parameters);
			     }
			};
			
			// This lookup returns the same button that was just added to the bar, so the listener
			// attaches to the view on screen.
			storyButton=(Button)mainLin.findViewById(26); 
			storyButton.setOnClickListener(STORYBUTTON);
			
			//Share button
			shareButton =  new Button(this, null, android.R.attr.buttonStyle);
			shareButton.setId(25);
			shareButton.setText(R.string.collectionCharacterShare);
			
			shareButton.setGravity(Gravity.CENTER);
			shareButton.setPadding(0, 0, 0, 0);
			shareButton.setSingleLine();
			if(account.getCondition().equals("life") || account.getCondition().equals("fitquest"))
				shareButton.setTextColor(Color.parseColor("#ffffff"));
			
			shareButton.setEllipsize(TextUtils.TruncateAt.END);
			mainLin.addView(shareButton);

			LinearLayout.LayoutParams shareButtonParams = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.MATCH_PARENT,
				    LinearLayout.LayoutParams.MATCH_PARENT);
			shareButtonParams.weight = 3;
			shareButtonParams.leftMargin = 5;
			
			
			shareButton.setLayoutParams(shareButtonParams);
			
			View.OnClickListener SHAREBUTTON = new View.OnClickListener() {

				@Override
			     public void onClick(View v)
			     {
					// Without a connection, a popup is shown and no screen starts; otherwise
					// ShareScreenActivity gets the same two parameters as the story screen.
					if(!AbriizUrl.isOnline(context))
						new CollectionPopupMessageDialog(context).showDialogWithMessage("Oops!","Your Abriizling didn\ufffdt send.  Try again later when you\ufffdre connected to the internet.");
					else
					{
						HashMap<String, String> parameters = new HashMap<String, String>();
						parameters.put("character_story", CharactersFactory.getInstance().getCharacter(characterName).getStory());
						parameters.put("character_name", CharactersFactory.getInstance().getCharacter(characterName).getCharacterId());
						startActivity(ShareScreenActivity.class, parameters);
					}
			     }
			};
			
			shareButton=(Button)mainLin.findViewById(25); 
			shareButton.setOnClickListener(SHAREBUTTON);
			
			
			RelativeLayout.LayoutParams mainRelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The bar is pinned to the bottom of the given layout, inset 50 pixels on each side
			// and 10 pixels from the bottom, and its height wraps the buttons.
			mainRelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,relativeLayout.getId());
			mainRelParams.leftMargin = 50;
			mainRelParams.rightMargin = 50;
			mainRelParams.bottomMargin = 10;
			
			LinearLayout.LayoutParams mainLinParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// The LinearLayout of buttons fills the RelativeLayout's width; the RelativeLayout is
			// then added to the given view, which must be a ViewGroup for the ViewManager cast to
			// succeed.
			mainRel.addView(mainLin,mainLinParams);
			
			
			((ViewManager)relativeLayout).addView(mainRel,mainRelParams);
			
		}
	}

}
