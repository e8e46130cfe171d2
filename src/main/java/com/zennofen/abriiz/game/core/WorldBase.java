/*
 * Base game world that holds the game state and the character's model, controller and view. It
 * also keeps a running, next-level, game-over or pause state, which only the four state methods
 * change.
 */
package com.zennofen.abriiz.game.core;

import com.zennofen.abriiz.game.characters.Character;
import com.zennofen.abriiz.game.characters.CharacterController;
import com.zennofen.abriiz.game.characters.CharacterRenderer;
import com.zennofen.abriiz.game.data.GameState;

public abstract class WorldBase {
	
	//Constants / Enums
	public static final int WORLD_STATE_RUNNING = 0;
	public static final int WORLD_STATE_NEXT_LEVEL = 1;
	public static final int WORLD_STATE_GAME_OVER = 2;
	public static final int WORLD_STATE_PAUSE = 3;
	
	/**
	 * Defaults to 0, which is WORLD_STATE_RUNNING, so a new world reports running before
	 * startWorld is called.
	 */
	private int state;
	private GameState gameState;

	protected CharacterController characterController;
	protected Character character;
	protected CharacterRenderer characterView;
	
	protected GameState getGameState() {
		return gameState;
	}

	protected void setGameState(GameState gameState) {
		this.gameState = gameState;
	}

	public WorldBase(GameState gameState, Character character, CharacterController characterController, CharacterRenderer characterView) {
		this.gameState = gameState;
		this.character = character;
		this.characterController = characterController;
		this.characterView = characterView;
		// Both hooks run inside this constructor after these fields are set but before any
		// subclass field initializers, so they may rely only on these fields.
		generateWorldObjects();
		setupInitialWorldState();
	}
	
	protected abstract void generateWorldObjects();
	
	protected abstract void setupInitialWorldState();

	public void startWorld() {
		state = WORLD_STATE_RUNNING;
	}
	
	public void pauseWorld() {
		state = WORLD_STATE_PAUSE;
	}
	
	public void moveWorldOnNextLevel() {
		state = WORLD_STATE_NEXT_LEVEL;
	}

	public void setWorldGameOver() {
		state = WORLD_STATE_GAME_OVER;
	}
	
	public Integer getWorldState() {
		return state;
	}
	
}
