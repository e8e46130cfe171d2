/*
 * World for the collection view: it holds the character, controller and renderer passed in and
 * adds nothing else.
 */
package com.zennofen.abriiz.game.screens.collection;

import com.zennofen.abriiz.game.characters.CharacterController;
import com.zennofen.abriiz.game.characters.CharacterRenderer;
import com.zennofen.abriiz.game.core.WorldBase;
import com.zennofen.abriiz.game.data.GameState;

public class CollectionItemWorld extends WorldBase {

	public CollectionItemWorld(
			final GameState gameState, 
			final com.zennofen.abriiz.game.characters.Character character,
			final CharacterController controller, 
			final CharacterRenderer characterView) {
		
		super(gameState, character, controller, characterView);
	}


	@Override
	protected void setupInitialWorldState() {
		// Starts the world straight away; generateWorldObjects below adds no objects, so the
		// character is the world's only content.
		this.startWorld();
	}
	@Override
	protected void generateWorldObjects() {
	}

}
