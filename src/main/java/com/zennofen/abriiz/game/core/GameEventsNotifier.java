/*
 * Relays each finished-character event to every registered listener in the order they were added.
 */
package com.zennofen.abriiz.game.core;

import com.badlogic.gdx.utils.Array;
import com.zennofen.abriiz.game.characters.Character;

public class GameEventsNotifier implements GameEventsListener {

	private final Array<GameEventsListener> listeners = new Array<GameEventsListener>();
	
	public void addListener(GameEventsListener listener) {
		// Uses an identity check, so a listener object is added at most once.
		if(!listeners.contains(listener, true)) {
			listeners.add(listener);
		}
	}
	
	@Override
	public void onFinishedCharacter(Character character) {
		for(GameEventsListener listener : listeners) {
			listener.onFinishedCharacter(character);
		}
	}

}
