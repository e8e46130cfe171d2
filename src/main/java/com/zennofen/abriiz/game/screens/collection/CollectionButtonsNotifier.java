/*
 * Relays each story or share click to every registered listener, in the order they were added.
 */
package com.zennofen.abriiz.game.screens.collection;

import com.badlogic.gdx.utils.Array;

public class CollectionButtonsNotifier implements CollectionButtonsListener {

	private final Array<CollectionButtonsListener> listeners = new Array<CollectionButtonsListener>();

	public void addListener(CollectionButtonsListener l) {
		// Passing true makes contains compare by reference, so the same instance is registered
		// only once.
		if (!listeners.contains(l, true))
			listeners.add(l);
	}

	@Override
	public void onStoryButtonClick() {
		for (CollectionButtonsListener l : listeners) {
			l.onStoryButtonClick();
		}
	}

	@Override
	public void onShareButtonClick() {
		for (CollectionButtonsListener l : listeners) {
			l.onShareButtonClick();

		}
	}

}
