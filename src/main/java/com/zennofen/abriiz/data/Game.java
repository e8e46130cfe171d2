package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The game class
 *
 */
@XStreamAlias("Game")
public class Game {
	/*
	 * GameChoice is an int so we can easily add future games without changing the data model
	 * 0 - none :(
	 * 1 - Abriizlings
	 * 2 - Cardlings
	 * 
	 */
	@XStreamAlias("GameChoice")
	private int mGameChoice;
	
	/**
	 * A new Game starts with choice 0, meaning no game.
	 */
	public Game() {
	}

	/**
	 * Get the game choice.
	 * 0. none
	 * 1. Abriizlings
	 * 2. Cardlings
	 * @return the game choice
	 */
	public int getGameChoice() {
		return mGameChoice;
	}
	
	/**
	 * Set the game to be used by the game API.
	 * 0. none
	 * 1. Abriizlings
	 * 2. Cardlings
	 * @param gameChoice the game to be readied
	 */
	public void setGameChoice(int gameChoice) {
		mGameChoice = gameChoice;
	}
	
	/**
	 * Gets the name of the chosen game.
	 * 
	 * @return the game name, or an empty string if no game is chosen
	 */
	/*
	 * This is used to locate a game in a directory structure on the device.
	 */
	public String getGameChoiceText() {
		String gameChoiceText;
		
		// Set the game text based on the setting value
		switch (mGameChoice) {
		// default shares case 0, so any unknown choice yields the empty name, the same as "none".
		default:
		case 0:
			gameChoiceText = "";
			break;
		case 1:
			gameChoiceText = "Abriizlings";
			break;
		case 2:
			gameChoiceText = "Cardlings";
			break;
		}
		
		return gameChoiceText;
	}
}
