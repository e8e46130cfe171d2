/*
 * Forwards each show-message request to every registered listener, in the order they were added.
 */
package com.zennofen.abriiz.game.wordBubble;

import com.badlogic.gdx.utils.Array;

public class ShowMessageNotifier implements ShowMessageListener {

    private final Array<ShowMessageListener> listeners = new Array<ShowMessageListener>();
    public void addListener(ShowMessageListener listener) {
        // Compares by identity, so the same instance is stored once, but two equal yet distinct
        // listeners are both kept.
        if (!listeners.contains(listener, true)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onShowMessage(String messageGroup) {
        for (ShowMessageListener listener : listeners) {
            listener.onShowMessage(messageGroup);
        }
    }
}
