package com.zennofen.abriiz.game.characters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zennofen.abriiz.AbriizApplication;

public class CharacterUtil{
	
	/**
	 * Builds "<choice>/Characters/<id>/game-char-<id>-<key>.png". The id appears twice, once as
	 * the folder and once in the file name.
	 */
	public static String textureFilenameFor(String characterId, String key) {
		final String charactersRootDir = AbriizApplication.getPatientGameChoiceText() + "/Characters";
		final String spriteFileName = 
			String.format("%1$s/%2$s/game-char-%3$s-%4$s.png", 
					charactersRootDir, characterId, characterId, key);

		return spriteFileName;
	}

	public static Texture textureFor(String characterId, String key) {
		final String spriteFileName = textureFilenameFor(characterId, key);
		return textureForFileName(spriteFileName);
	}

	public static Sprite spriteFor(String characterId, String key) {
		final String spriteFileName = textureFilenameFor(characterId, key);
		return spriteForFileName(spriteFileName);
	}

	/**
	 * Each call loads a new Texture, which the caller owns and must dispose.
	 */
	public static Texture textureForFileName(String fileName) {
		return new Texture(Gdx.files.internal(fileName));
	}

	public static Sprite spriteForFileName(String fileName) {
		return new Sprite(textureForFileName(fileName));
	}

	/**
	 * Loads a new Texture like textureForFileName; the region covers the whole texture.
	 */
	public static TextureRegion textureRegionForFileName(String fileName) {
		Texture texture = new Texture(Gdx.files.internal(fileName));
		return new TextureRegion(texture);
	}
}
