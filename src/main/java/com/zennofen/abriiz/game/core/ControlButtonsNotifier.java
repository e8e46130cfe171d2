/*
 * Broadcasts each control-button callback to every registered listener in registration order,
 * while itself acting as a single listener.
 */
package com.zennofen.abriiz.game.core;

import com.badlogic.gdx.utils.Array;

public class ControlButtonsNotifier implements ControlButtonsListener {

	private final Array<ControlButtonsListener> listeners = new Array<ControlButtonsListener>();
	
	public void addListener(ControlButtonsListener listener) {
		// contains with true compares by identity, so the same object is never added twice, while
		// equal but distinct objects are both kept.
		if(!listeners.contains(listener, true)) {
			listeners.add(listener);
		}
	}
	@Override
	public void onCheatButtonClick() {
		for(ControlButtonsListener buttonListener : listeners) {
			buttonListener.onCheatButtonClick();
		}
	}

	@Override
	public void onConsumeSequenceButtonClick() {
		for(ControlButtonsListener buttonListener : listeners) {
			buttonListener.onConsumeSequenceButtonClick();
		}
	}

	@Override
	public void onViewCollectionButtonClick() {
		for(ControlButtonsListener buttonListener : listeners) {
			buttonListener.onViewCollectionButtonClick();
		}
	}
	@Override
	public void onRemoveButtonClick() {
		for(ControlButtonsListener buttonListener : listeners) {
			buttonListener.onRemoveButtonClick();
		}
	}
}
