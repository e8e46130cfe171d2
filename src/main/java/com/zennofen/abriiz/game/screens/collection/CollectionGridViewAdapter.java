/*
 * Supplies the collection grid's cells from a list built once, when the adapter is constructed.
 * prepareCharactersForCollection reads GameState, takes the collected characters as enabled items
 * and the remaining character types as disabled items, and stores them in a SparseArray keyed by
 * grid position. getCount, getItem and getView all read that array rather than ArrayAdapter's own
 * storage. getView reuses rows through a ViewHolder tag, sets the name label according to the game
 * and the collected state, and hands the row and its item to LoadImageForCollectionAsyncTask.
 */
package com.zennofen.abriiz.game.screens.collection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.characters.CharactersFactory;
import com.zennofen.abriiz.game.data.GameState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("DefaultLocale")
public class CollectionGridViewAdapter extends ArrayAdapter<CollectionAdapterItem> {

	/**Fields**/
	private Activity activity;
	private int resourceId;
	private SparseArray<CollectionAdapterItem> charactersInCollection;
	private GameState gameState;
	
	/**Getters and setters**/
	public SparseArray<CollectionAdapterItem> getCharactersInCollection() {
		return charactersInCollection;
	}

	public GameState getGameState() {
		return gameState;
	}

	/** Constructor **/
	public CollectionGridViewAdapter(Activity activity, int resourceId)
	{
		super(activity, resourceId);
		this.activity = activity;
		this.resourceId = resourceId;
		charactersInCollection = new SparseArray<>();
		prepareCharactersForCollection();	
	}
	
	public void prepareCharactersForCollection()
	{
		gameState = GameState.readFromFile(activity);
		
		//Collected characters come first, followed by the ones not collected yet
		com.zennofen.abriiz.game.characters.Character[] collectedCharacters = CharactersFactory.getInstance().getCharacters(gameState.getCollectedCharacters());
		// Collected items take keys 0 to n-1 in the order the factory returns them.
		for(int i = 0; i < collectedCharacters.length; i++)
		{
			CollectionAdapterItem cacheItem = new CollectionAdapterItem(collectedCharacters[i].getCharacterId(), collectedCharacters[i].getDisplayName(), true);
			charactersInCollection.append(i, cacheItem);
		}
		
		List<String> similarities = new ArrayList<String>(Arrays.asList(gameState.getCharacterTypes()));
		// The list is a copy of the types array, and removeAll drops every type already collected,
		// leaving only the uncollected types while the game state's array stays untouched.
		similarities.removeAll(gameState.getCollectedCharacters());
		
		com.zennofen.abriiz.game.characters.Character[] uncollectedCharacters = CharactersFactory.getInstance().getCharacters((ArrayList<String>) similarities);
		for(int i = 0; i < uncollectedCharacters.length; i++)
		{
			CollectionAdapterItem cacheItem = new CollectionAdapterItem(uncollectedCharacters[i].getCharacterId(), uncollectedCharacters[i].getDisplayName(), false);
			// Keys continue after the collected block: with 3 collected and 2 uncollected
			// characters, the keys run 0, 1, 2 and then 3, 4. Positions therefore stay contiguous
			// and getCount matches them.
			charactersInCollection.append(collectedCharacters.length+i,cacheItem);
		}
	}
	
	@Override
	public int getCount(){return charactersInCollection.size();}
	
	@Override
	public CollectionAdapterItem getItem(int position){return charactersInCollection.get(position);}
	
	/**
	 * Every item reports id 0; the activity's click handler works from the position, not the id.
	 */
	@Override
	public long getItemId(int position){return 0;}
	
	@SuppressLint("DefaultLocale")
	@Override 
	public View getView(final int position, View view, ViewGroup parent)
	{
		LayoutInflater inflator = activity.getLayoutInflater();
		ViewHolder viewHolder;
		// A fresh row is inflated only when no recycled view is offered; the holder stored in the
		// row's tag lets recycled rows skip the findViewById lookups.
		if(view == null)
		{
			viewHolder = new ViewHolder();
			view = inflator.inflate(resourceId, null);
			view.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
			viewHolder.characterName = (TextView)view.findViewById(R.id.collectionCharcterName);
			viewHolder.characterImage = (ImageView)view.findViewById(R.id.collectionCharacterImage);
			view.setTag(viewHolder);
		}
		else
			viewHolder = (ViewHolder)view.getTag();
		
		CollectionAdapterItem currentItem = charactersInCollection.get(position);
		viewHolder.characterType = currentItem.getCharacterType();
		
		
		if(currentItem.isEnabledForCollection())
		{
			// Collected Abriizlings show their type with the first letter upper-cased, so "abc"
			// shows as "Abc"; substring(0,1) needs a non-empty type.
			if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))//Abriizlings game
				viewHolder.characterName.setText(currentItem.getCharacterType().substring(0,1).toUpperCase() + currentItem.getCharacterType().substring(1));
			else//Cardlings game: no text above the card's image
				viewHolder.characterName.setText("");
		}
		else
		{
			// Uncollected Abriizlings show "???"; the other game shows an empty label whether or
			// not the character is collected.
			if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
				viewHolder.characterName.setText("???");
			else
				viewHolder.characterName.setText("");
		}
			
		
		viewHolder.characterName.setTextColor(Color.WHITE);
		
		
		// A new task starts on every getView call, including calls for recycled rows, and receives
		// the row view and the item to show.
		LoadImageForCollectionAsyncTask task = new LoadImageForCollectionAsyncTask(activity, view, currentItem);
		task.execute();
		
		return view;
	}
	
	public class ViewHolder {
		public ImageView characterImage;
		public TextView characterName;
		public String characterType;
	}
}
