/*
 * Screen for the single-character collection view; its only addition to GameScreenBase is a
 * CollectionItemWorldRenderer built from the inherited batcher, world and selected character key.
 */
package com.zennofen.abriiz.game.screens.collection;

import com.badlogic.gdx.Game;
import com.zennofen.abriiz.game.core.GameScreenBase;
import com.zennofen.abriiz.game.core.WorldBase;
import com.zennofen.abriiz.game.core.WorldRendererBase;

public class CollectionItemScreen extends GameScreenBase {
	
	public CollectionItemScreen(final Game game, final WorldBase world, final String selectedCharacter) {
		super(game, world, selectedCharacter);
	}
	
	@Override
	public WorldRendererBase getWorldRenderer() {
		return new CollectionItemWorldRenderer(batcher, world, selectedCharacter);
	}
}
