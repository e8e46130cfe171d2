/*
 * Pairs a loaded character image with the character type it belongs to, so the code that receives
 * an asynchronous load can check which grid cell the image is for.
 */
package com.zennofen.abriiz.game.screens.collection;

import android.graphics.drawable.Drawable;

public class ImageBackgroundLoaderResultData {
	
	private String characterType;
	private Drawable characterImage;
	
	public ImageBackgroundLoaderResultData(final String characterType, final Drawable image) {
		this.characterType = characterType;
		this.characterImage = image;
	}
	
	public String getCharacterType() {
		return characterType;
	}
	
	public Drawable getCharacterImage() {
		return characterImage;
	}

}
