/*
 * Fills the shared about-screen layout with text, icons and colours for whichever game the patient
 * chose, all decided once in onCreate. The game choice text from AbriizApplication selects one of
 * two branches. The "Abriizlings" branch sets its background, a translucent white inner panel with
 * margins, and its own strings and supply icons. Every other value takes the Cardlings branch,
 * which swaps in card-suit icons and its own strings and turns all text white. The remaining
 * overrides only satisfy the base class and the cheat bar listener: the return target is
 * AbriizlingsActivity, and both cheat bar callbacks do nothing.
 */
package com.zennofen.abriiz.game.screens.about;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.core.AndroidActivityBase;
import com.zennofen.abriiz.game.core.CheatBarHeader;
import com.zennofen.abriiz.game.screens.main.AbriizlingsActivity;

import java.util.HashMap;

public class AboutAbriizlingsActivity extends AndroidActivityBase implements CheatBarHeader.OnCheatButtonClickListener
{
	/**Constructor**/
	public AboutAbriizlingsActivity()
	{
		
	}
	
	/**Methods**/
	
	/*Lifecycle methods*/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below; otherwise they find nothing
		// and the later setters fail on null views.
		setContentView(R.layout.activity_about_game);
		LinearLayout aboutLinearLayout = (LinearLayout)findViewById(R.id.aboutLinearLayout);
		LinearLayout aboutInsideLinearLayout = (LinearLayout)findViewById(R.id.aboutInsideLinearLayout);
		TextView aboutHeaderTextView = (TextView)findViewById(R.id.aboutHeaderTextView);
		TextView aboutBodyTextView1 = (TextView)findViewById(R.id.aboutBodyTextView1);
		TextView aboutFirstSupplyTextView = (TextView)findViewById(R.id.firstSupplyTextView);
		TextView aboutSecondSupplyTextView = (TextView)findViewById(R.id.secondSupplyTextView);
		TextView aboutThirdSupplyTextView = (TextView)findViewById(R.id.thirdSupplyTextView);
		TextView aboutFourthSupplyTextView = (TextView)findViewById(R.id.fourthSupplyTextView);
		TextView aboutBodyTextView2 = (TextView)findViewById(R.id.aboutBodyTextView2);
		TextView aboutCopyrightTextView = (TextView)findViewById(R.id.aboutCopyrightTextView);

		// The comparison is exact and case-sensitive, so any other choice text, including one that
		// differs only in case, falls through to the Cardlings branch.
		if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
		{
			aboutLinearLayout.setBackgroundResource(R.drawable.game_info_background);
			// The white colour becomes the panel's background drawable, and the setAlpha call
			// below then makes it translucent; setAlpha acts on whatever background is current, so
			// this line has to come first.
			aboutInsideLinearLayout.setBackgroundColor(getResources().getColor(R.color.white));
			// The margins are changed on the panel's existing LinearLayout params and reapplied
			// with setLayoutParams so the change takes effect: 15 pixels left, top and right, and
			// none at the bottom.
			LinearLayout.LayoutParams aboutInsideLinearLayoutParams = (LinearLayout.LayoutParams) aboutInsideLinearLayout.getLayoutParams();
			aboutInsideLinearLayoutParams.setMargins(15,15,15,0);
			aboutInsideLinearLayout.setLayoutParams(aboutInsideLinearLayoutParams);
			aboutInsideLinearLayout.getBackground().setAlpha(179);//0,7 times 255=179
			aboutHeaderTextView.setText(R.string.aboutAbriizlingsTitle);
			aboutBodyTextView1.setText(R.string.aboutAbriizlingsOneText);
			// Each supply line gets one icon on its left; the three zeros leave top, right and
			// bottom without drawables.
			aboutFirstSupplyTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.game_activity_item_open, 0, 0, 0);
			aboutFirstSupplyTextView.setText(R.string.aboutAbriizlingsFirstSupplyText);
			aboutSecondSupplyTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.game_activity_item_feed, 0, 0, 0);
			aboutSecondSupplyTextView.setText(R.string.aboutAbriizlingsSecondSupplyText);
			aboutThirdSupplyTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.game_activity_item_gift, 0, 0, 0);
			aboutThirdSupplyTextView.setText(R.string.aboutAbriizlingsThirdSupplyText);
			aboutFourthSupplyTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.game_activity_item_adopt, 0, 0, 0);
			aboutFourthSupplyTextView.setText(R.string.aboutAbriizlingsFourthSupplyText);
			aboutBodyTextView2.setText(R.string.aboutAbriizlingsTwoText);
			aboutCopyrightTextView.setText(R.string.aboutAbriizlingsCopyrightText);
		}
		else//Cardlings game
		{
			// Unlike the Abriizlings branch, this one leaves the inner panel with whatever
			// background and margins the layout defines; only the outer background, the strings,
			// the icons and the text colours change.
			aboutLinearLayout.setBackgroundResource(R.drawable.game_info_background_cardlings);
			aboutHeaderTextView.setText(R.string.aboutCardlingsTitle);
			aboutBodyTextView1.setText(R.string.aboutCardlingsOneText);
			aboutFirstSupplyTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.game_activity_item_spade, 0, 0, 0);
			aboutFirstSupplyTextView.setText(R.string.aboutCardlingsFirstSupplyText);
			aboutSecondSupplyTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.game_activity_item_club, 0, 0, 0);
			aboutSecondSupplyTextView.setText(R.string.aboutCardlingsSecondSupplyText);
			aboutThirdSupplyTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.game_activity_item_diamond, 0, 0, 0);
			aboutThirdSupplyTextView.setText(R.string.aboutCardlingsThirdSupplyText);
			aboutFourthSupplyTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.game_activity_item_heart, 0, 0, 0);
			aboutFourthSupplyTextView.setText(R.string.aboutCardlingsFourthSupplyText);
			aboutBodyTextView2.setText(R.string.aboutCardlingsTwoText);
			aboutCopyrightTextView.setText(R.string.aboutCardlingsCopyrightText);
			// All eight text views are switched to white here, whereas the Abriizlings branch
			// keeps the colours from the layout.
			aboutHeaderTextView.setTextColor(getResources().getColor(R.color.white));
			aboutBodyTextView1.setTextColor(getResources().getColor(R.color.white));
			aboutFirstSupplyTextView.setTextColor(getResources().getColor(R.color.white));
			aboutSecondSupplyTextView.setTextColor(getResources().getColor(R.color.white));
			aboutThirdSupplyTextView.setTextColor(getResources().getColor(R.color.white));
			aboutFourthSupplyTextView.setTextColor(getResources().getColor(R.color.white));
			aboutBodyTextView2.setTextColor(getResources().getColor(R.color.white));
			aboutCopyrightTextView.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**Abstract methods implementation**/
	@Override
	protected Class<?> getActivityToReturnClass(){return AbriizlingsActivity.class;}
	
	/**
	 * Supplies no extra parameters to go with the AbriizlingsActivity return target.
	 */
	@Override
	protected HashMap<String, String> getActivityToReturnParameters(){return null;}

	@Override
	public void onCheatButtonClick() {
		//Not used in this activity
		
	}
	
	@Override
	public void onRemoveButtonClick() {
		//Not used in this activity
		
	}

	/*End of abstract methods implementation*/
}
