/*
 * Callback that asks for a message from a named group to be shown.
 */
package com.zennofen.abriiz.game.wordBubble;

public interface ShowMessageListener {
    void onShowMessage(String messageGroup);
}
