/*
 * Abstract callbacks a subclass implements for live chat room events: connect, connection lost,
 * connection failure, each incoming message with a long value, and a result code reported for a
 * message id.
 */
package com.iqiyi.sdk.android.livechat;

import android.content.Context;

public abstract class LiveChatMessageReceive {

    public abstract void onConnect(Context context, int roomId, String uname);

    public abstract void onMessage(Context context, int roomId, String msg, long t);

    public abstract void onConnectLost(Context context, int roomId, String uname);

    public abstract void onConnectFailure(Context context, int roomId, String uname);

    public abstract void onMessageCallBack(Context context, int resultCode, int roomId, long msgId, String msg);
}
