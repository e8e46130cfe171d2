/*
 * Loads the character image for a collection grid cell off the UI thread and shows it once the
 * load is done. doInBackground reads the icon for characters enabled for collection, or the locked
 * mask otherwise, from the app assets. onPostExecute then puts the image into the cell's view
 * holder, but only if that holder still shows the same character type.
 */
package com.zennofen.abriiz.game.screens.collection;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class LoadImageForCollectionAsyncTask extends AsyncTask<Object, Void, ImageBackgroundLoaderResultData>{
	
	private Context context;
	private View convertView;
	private CollectionAdapterItem collectionItem;

	public LoadImageForCollectionAsyncTask(
			final Context context, 
			final View convertView,
			final CollectionAdapterItem collectionItem) {

		this.context = context;
		this.convertView = convertView;
		this.collectionItem = collectionItem;
	}

	@Override
	protected ImageBackgroundLoaderResultData doInBackground(Object... params) {

		// Stays null when reading the asset fails, and onPostExecute treats null as a signal to
		// hide the image.
		ImageBackgroundLoaderResultData result = null;
		final AssetManager assets = context.getAssets();
		
		try {
			Drawable characterImage = null;
			if (collectionItem.isEnabledForCollection()) {
				characterImage = loadDrawable(assets, collectionItem.getCharacterIconPath());
			} else {

				characterImage = loadDrawable(assets, collectionItem.getCharacterLockedMaskPath());
			}

			result = new ImageBackgroundLoaderResultData(collectionItem.getCharacterType(), characterImage); 
		} catch (IOException ex) {
			Log.d("Collection loader", 
					String.format("Cannot load image file: %1$s", 
							collectionItem.getCharacterIconPath()), ex);
		}
		
		return result;
	}

	private static Drawable loadDrawable(final AssetManager assets, final String path) throws IOException {
		// The finally block closes the stream whether or not decoding succeeds.
		final InputStream stream = assets.open(path);
		try {
			return Drawable.createFromStream(stream, null);
		} finally {
			stream.close();
		}
	}

	@Override
	protected void onPostExecute(final ImageBackgroundLoaderResultData result) {
		
		// The view may have been recycled for another character meanwhile
		final CollectionGridViewAdapter.ViewHolder viewHolder = (CollectionGridViewAdapter.ViewHolder) convertView.getTag();
		// If the holder now shows another type, the result is dropped and the cell is left as it
		// is.
		if (viewHolder.characterType.equalsIgnoreCase(collectionItem.getCharacterType())) {

			if (result != null) {
				viewHolder.characterImage.setImageDrawable(result.getCharacterImage());
				viewHolder.characterImage.setVisibility(View.VISIBLE);
			} else {
				// GONE also frees the view's layout space, unlike INVISIBLE.
				viewHolder.characterImage.setVisibility(View.GONE);
			}
		}
	}

}
