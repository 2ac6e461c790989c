/*
 * Exposes only the text, nickname and icon URL of a chat service message.
 */
package com.velreren.game.live.sdk.chat;

import com.velreren.data.chat.message.MessageInfo;

/**
 * A viewer's chat line.
 */
public class ChatMessage {

    private final MessageInfo mInfo;

    /**
     * Package-private, so only ChatManager's receiver builds these.
     */
    ChatMessage(MessageInfo info) {
        mInfo = info;
    }

    public String getContent() {
        return mInfo.getContent();
    }

    public String getNickName() {
        return mInfo.getNickName();
    }

    public String getIconUrl() {
        return mInfo.getIconUrl();
    }
}
