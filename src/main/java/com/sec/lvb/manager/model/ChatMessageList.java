/*
 * Collects the chat messages of one delivery in insertion order.
 */
package com.sec.lvb.manager.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat lines of one delivery, in arrival order.
 */
public class ChatMessageList {
    private final List<ChatMessage> chatMessageList = new ArrayList<>();

    public void addChatMessage(ChatMessage chatMessage) {
        chatMessageList.add(chatMessage);
    }

    public int getCount() {
        return chatMessageList.size();
    }

    /**
     * Returns the backing list itself, so changes made through it also change getCount.
     */
    public List<ChatMessage> getChatMessageList() {
        return chatMessageList;
    }
}
