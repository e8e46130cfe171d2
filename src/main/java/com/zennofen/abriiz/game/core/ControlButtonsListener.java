/*
 * Callbacks for four game control buttons, fanned out by ControlButtonsNotifier.
 */
package com.zennofen.abriiz.game.core;

public interface ControlButtonsListener {
	void onCheatButtonClick();
	void onConsumeSequenceButtonClick();
	void onViewCollectionButtonClick();
	void onRemoveButtonClick();
}
