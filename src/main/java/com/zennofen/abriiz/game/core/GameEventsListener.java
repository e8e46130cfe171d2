/*
 * Callback raised when a character has been finished in the game.
 */
package com.zennofen.abriiz.game.core;

import com.zennofen.abriiz.game.characters.Character;

public interface GameEventsListener {
	
	void onFinishedCharacter(Character character);

}
