/*
 * Receives the joined room's chat lines and changes to its connection.
 */
package com.velreren.game.live.sdk.chat;

import java.util.List;

public interface ChatListener {

    void onMessageArrived(List<ChatMessage> messages);

    void onConnect();

    void onConnectLost();

    void onConnectFailure();
}
