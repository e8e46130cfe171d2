/*
 * Game screen for the main world: the base class keeps the game and world, and getWorldRenderer
 * draws that world with a MainScreenWorldRenderer using the inherited batcher.
 */
package com.zennofen.abriiz.game.screens.main;

import com.badlogic.gdx.Game;
import com.zennofen.abriiz.game.core.GameScreenBase;
import com.zennofen.abriiz.game.core.WorldBase;
import com.zennofen.abriiz.game.core.WorldRendererBase;

/**
 * Game screen that renders the main screen world.
 */
public class MainScreen extends GameScreenBase {

	public MainScreen(Game game, WorldBase world) {
		super(game, world);
	}

	@Override
	public WorldRendererBase getWorldRenderer(){
		return new MainScreenWorldRenderer(this.batcher, this.world);
	}
}
