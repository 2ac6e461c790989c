/*
 * Stand-in for the iQiyi live-chat client, whose push service (MQTT) can't be had here. It keeps
 * the room and user it is started with and reports the connection to the registered receiver;
 * no chat messages arrive through it.
 */
package com.iqiyi.sdk.android.livechat.api;

import android.content.Context;

import com.iqiyi.sdk.android.livechat.LiveChatMessageReceive;

public class iQiyiChatRoomManager {

    private static long sChatId;
    private static String sPassportId;
    private static String sQiyiVersion;
    private static LiveChatMessageReceive sReceiver;
    private static boolean sWorking;

    public static synchronized void init(Context context, short appId, String appKey, String packageName,
                                         String appVer, long chatId, String atoken, int atype,
                                         String qiyiVersion, String passportId) {
        sChatId = chatId;
        sPassportId = passportId;
        sQiyiVersion = qiyiVersion;
    }

    public static synchronized void registerMsgRevLis(LiveChatMessageReceive receiver) {
        sReceiver = receiver;
    }

    public static synchronized void unregisterMsgRevLis() {
        sReceiver = null;
    }

    /** Connects to the room given to init; the receiver hears onConnect. */
    public static synchronized void startWork(Context context) {
        sWorking = true;
        if (sReceiver != null) {
            sReceiver.onConnect(context, (int) sChatId, sPassportId);
        }
    }

    /** Leaves the room; a receiver still registered hears onConnectLost. */
    public static synchronized void stopWork(Context context) {
        if (sWorking && sReceiver != null) {
            sReceiver.onConnectLost(context, (int) sChatId, sPassportId);
        }
        sWorking = false;
    }

    public static String getQiyiVersion() {
        return sQiyiVersion;
    }
}
