package com.sec.lvb.manager;

import android.os.Bundle;

import com.sec.lvb.manager.model.ChatMessageList;

/**
 * Receives the results of an ILVBManager's tasks: the task id (20000 create event, 20004
 * statistics, ...), its result (30000 success, 30001 failure, ...) and the data bundle, and the
 * live chat messages that arrive.
 */
public interface ILVBManagerListener {

    void onReceiveEventStatus(int category, int result, Bundle bundle);

    void onReceiveChatMessages(ChatMessageList chatMessageList);
}
