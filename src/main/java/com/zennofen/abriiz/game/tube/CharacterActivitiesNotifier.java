/*
 * Forwards each consume-start and consume-end event to every registered listener, in the order
 * they were added. It is itself a listener, so notifiers can be chained.
 */
package com.zennofen.abriiz.game.tube;

import com.badlogic.gdx.utils.Array;
import com.zennofen.abriiz.game.simulation.ActivityItemBase;

public class CharacterActivitiesNotifier implements CharacterActivitiesListener {
	private final Array<CharacterActivitiesListener> listeners;
	
	public CharacterActivitiesNotifier() {
		listeners = new Array<CharacterActivitiesListener>();
	}
	
	public void addListener(CharacterActivitiesListener listener) {
		// Compares by identity, so the same instance is added once, while distinct but equal
		// listeners are all kept.
		if(listeners.contains(listener, true) == false)
		{
			listeners.add(listener);
		}
	}
	
	@Override
	public void onConsumeActivityStarted(ActivityItemBase activity) {
		for(CharacterActivitiesListener listener : listeners) {
			listener.onConsumeActivityStarted(activity);
		}
	}

	@Override
	public void onConsumeActivityEnded(ActivityItemBase activity) {
		for(CharacterActivitiesListener listener : listeners) {
			listener.onConsumeActivityEnded(activity);
		}
	}

}
