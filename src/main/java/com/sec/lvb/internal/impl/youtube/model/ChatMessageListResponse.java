package com.sec.lvb.internal.impl.youtube.model;

import com.sec.lvb.manager.model.ChatMessageList;

/**
 * One poll of a live chat: the new messages and how long the service asks to wait before the
 * next poll. A failed poll leaves the list empty and the interval 0.
 */
public class ChatMessageListResponse {
    private ChatMessageList mChatMessageList = new ChatMessageList();
    private long mPollingIntervalMs;

    public ChatMessageList getChatMessageList() {
        return mChatMessageList;
    }

    public void setChatMessageList(ChatMessageList chatMessageList) {
        mChatMessageList = chatMessageList;
    }

    public long getPollingIntervalms() {
        return mPollingIntervalMs;
    }

    public void setPollingIntervalms(long pollingIntervalMs) {
        mPollingIntervalMs = pollingIntervalMs;
    }
}
