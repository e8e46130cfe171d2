/*
 * Shows the player's character collection as a grid and opens a detail screen for characters
 * already collected. onCreate reads the Patient for the title and builds a
 * CollectionGridViewAdapter, which reads the game state and orders the items itself. It then picks
 * background and title images from the asset folder named after the chosen game and installs a
 * click handler. Tapping an enabled item starts CollectionItemActivity with the item's character
 * type under "character_name", the key that activity reads back; locked items ignore taps.
 */
package com.zennofen.abriiz.game.screens.collection;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.game.core.AndroidActivityBase;
import com.zennofen.abriiz.game.core.CheatBarHeader;
import com.zennofen.abriiz.game.screens.main.AbriizlingsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CollectionActivity extends AndroidActivityBase implements
		CheatBarHeader.OnCheatButtonClickListener {

	/** Fields **/

	private CollectionGridViewAdapter adapter;
	private GridView gridView;
	private RelativeLayout collectionBackground;
	private ImageView collectionTitleImageView;
	private Patient mPatient;

	/** Constructor **/
	public CollectionActivity() {

	}

	/** Methods **/

	/* Lifecycle methods */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The patient is read before the title is built, because its first name decides the
		// wording.
		mPatient = Patient.readFromFile(this);
		setContentView(R.layout.activity_game_collection);
		adapter = new CollectionGridViewAdapter(this, R.layout.activity_game_collection_gridview_item);
		gridView = (GridView) findViewById(R.id.collectionGridView);
		gridView.setAdapter(adapter);
		TextView collectionTitle = (TextView)findViewById(R.id.collectionTitleTextView);
		if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
		{
			String titleText = "";
			// An empty first name gives a generic title; otherwise the name is prefixed in
			// possessive form, so a first name N yields "N's Abriizlings " followed by the
			// collection label string.
			if (mPatient.getFirstName().equals(""))
				titleText = "Abriizlings " + getString(R.string.abriizlingsCollectionButton);
			else
				titleText = mPatient.getFirstName() + "'s Abriizlings " + getString(R.string.abriizlingsCollectionButton);
			collectionTitle.setText(titleText);
		}
		else
		{
			String titleText = "";
			if (mPatient.getFirstName().equals(""))
				titleText = getString(R.string.cardlingsCollection);
			else
				titleText = mPatient.getFirstName() + "'s " + getString(R.string.cardlingsCollection);
			collectionTitle.setText(titleText);
			collectionTitle.setTextColor(getResources().getColor(R.color.white));
		}
		collectionBackground = (RelativeLayout) findViewById(R.id.gameCollectionBackground);
		collectionTitleImageView = (ImageView) findViewById(R.id.collectionTitleImageView);

		AssetManager assetManager = context.getAssets();

		try {
			//Both games use the same asset layout under their own folder
			InputStream bgStream = assetManager.open(AbriizApplication.getPatientGameChoiceText() + 
													 "/Collection/game-collection-background@2x.png");
			Drawable bgImage = Drawable.createFromStream(bgStream, null);
			bgStream.close();
			InputStream titleStream = assetManager.open(AbriizApplication.getPatientGameChoiceText() + 
													    "/Collection/game-collection-title@2x.png");
			Drawable titleImage = Drawable.createFromStream(titleStream, null);
			titleStream.close();
			// Both drawables are applied only after both files have opened; if either open throws,
			// the catch logs it and the screen keeps the layout's own background and title image.
			collectionBackground.setBackgroundDrawable(bgImage);
			collectionTitleImageView.setImageDrawable(titleImage);

		} catch (IOException e) {
			Log.d("Collection view loader: ","Cannot load background image or title image file.");
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				// The clicked position indexes the adapter's SparseArray directly, which works
				// because the adapter keys its items 0 to count-1 in grid order.
				CollectionAdapterItem item = adapter.getCharactersInCollection().get(position);
				if(item.isEnabledForCollection())
				{
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("character_name", adapter.getCharactersInCollection().get(position).getCharacterType());
					startActivity(CollectionItemActivity.class,parameters);
				}

			}
		});

	}
	
	/**Abstract methods implementation **/
	@Override
	public void onCheatButtonClick() {
		//Not used in this screen
		
	}


	@Override
	protected Class<?> getActivityToReturnClass() {
		return AbriizlingsActivity.class;
	}

	@Override
	protected HashMap<String, String> getActivityToReturnParameters() {
		return null;
	}

	@Override
	public void onRemoveButtonClick() {
		//Not used in this activity
		
	}
	/* end of implementation */
}
