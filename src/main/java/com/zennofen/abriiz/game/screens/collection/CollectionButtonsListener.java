/*
 * Callbacks for the story and share buttons of a collection item.
 */
package com.zennofen.abriiz.game.screens.collection;

public interface CollectionButtonsListener {

	void onStoryButtonClick();
	void onShareButtonClick();
}
