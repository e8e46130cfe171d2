/*
 * Builds a one-shot libGDX blink animation for a named character from numbered eye images, playing
 * them forward and then back so the eye closes and reopens.
 */
package com.zennofen.abriiz.game.characters;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.zennofen.abriiz.AbriizApplication;

public class EyeBlinkAnimation extends Animation<TextureRegion> { 
	private Array<TextureRegion> keyFrames;
	
	private EyeBlinkAnimation(float fps, Array<TextureRegion> keyFrames) {
		super(fps, keyFrames);		
	} 
	
	/**
	 * Loads images named <game choice>/Characters/<name>/game-char-<name>-eye-N.png. With 3 blinks
	 * the frames are eye-1, eye-2, eye-3, eye-2, eye-1, because the first loop stops one short of
	 * the last image. A count of 0 returns null, so callers must check for it.
	 */
	public static Animation<TextureRegion> initWithCharacterName(String characterName, Integer numEyeBlinks) {
		String mediaRootDirectory = AbriizApplication.getPatientGameChoiceText() +  "/Characters";
		String baseFileName = String.format("%1$s/%2$s/game-char-%2$s", mediaRootDirectory, characterName);
		Array<TextureRegion> keyFrames = new Array<TextureRegion>();
		if (numEyeBlinks != 0) {
			// frames forward, then backward, so the eye closes and opens again
			for (int i=0; i<numEyeBlinks-1; i++) {
				String filename = String.format("%1$s-eye-%2$d.png", baseFileName, i+1);
				keyFrames.add(CharacterUtil.textureRegionForFileName(filename));
			}
			for (int i=numEyeBlinks-1; i>=0; i--) {
				String filename = String.format("%1$s-eye-%2$d.png", baseFileName, i+1);
				keyFrames.add(CharacterUtil.textureRegionForFileName(filename));
			}
			Animation<TextureRegion> animation =  new EyeBlinkAnimation(0.1f, keyFrames);
			animation.setPlayMode(Animation.PlayMode.NORMAL);
			return animation;
		} else {
			return null;
		}
	}
}
