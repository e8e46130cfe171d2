/*
 * Draws the fixed scenery behind one character in the collection view: a full-size background, a
 * wall picture chosen by the character's backdrop name, and the stand. All three are drawn inside
 * one begin/end pair of the sprite batch, while renderObjects draws nothing.
 */
package com.zennofen.abriiz.game.screens.collection;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.zennofen.abriiz.game.characters.CharactersFactory;
import com.zennofen.abriiz.game.core.WorldBase;
import com.zennofen.abriiz.game.core.WorldRendererBase;
import com.zennofen.abriiz.game.screens.Assets;

public class CollectionItemWorldRenderer extends WorldRendererBase {

	private String selectedCharacter;
	
	public CollectionItemWorldRenderer(final SpriteBatch spriteBatch, final WorldBase world, final String selectedCharacter) {
		super(spriteBatch, world);
		
		this.selectedCharacter = selectedCharacter;
	}

	@Override
	protected void renderBackground(final SpriteBatch spriteBatch) {
		
		spriteBatch.begin();

		// The 320 by 480 background is offset by half its size from the camera position, so it
		// stays centred on the camera; with the camera at (160, 240) it lands at (0, 0).
		spriteBatch.draw(
				Assets.collectionItemBackgroundRegion, 
				camera.position.x - 160.0F,
				camera.position.y - 240.0F, 
				320.0F, 
				480.0F);
		
		// The backdrop is looked up through the factory on every background render, keyed by the
		// stored character name.
		final String characterBackground = CharactersFactory.getInstance()
				.getCharacter(selectedCharacter).getBackdrop();
		
		if (characterBackground.equals("field")) {
			spriteBatch.draw(
					Assets.collectionItemFieldPictureOnTheWallRegion, 
					32.0F,
					145.0F);
		} else if (characterBackground.equals("redzone")) {
			spriteBatch.draw(
					Assets.collectionItemRedzonePictureOnTheWallRegion, 
					32.0F,
					145.0F);
		} else if (characterBackground.equals("city")) {
			spriteBatch.draw(
					Assets.collectionItemCityPictureOnTheWallRegion, 
					32.0F,
					145.0F);
		} else if (characterBackground.equals("island")) {
			spriteBatch.draw(
					Assets.collectionItemIslandPictureOnTheWallRegion, 
					32.0F,
					145.0F);
		} else {
			spriteBatch.draw(
					Assets.collectionItemFieldPictureOnTheWallRegion, 
					32.0F,
					145.0F);
		}
		
		spriteBatch.draw(
				Assets.collectionItemCharacterStandRegion,
				28.5F,
				0.0F);
		
		spriteBatch.end();
	}

	@Override
	protected void renderObjects(final SpriteBatch spriteBatch) {
	}

}
