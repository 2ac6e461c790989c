/*
 * Wraps the static iQiyiChatRoomManager API behind a process-wide singleton. connectChatRoom
 * initialises the SDK with the application context, registers one MessageReceiver and starts work;
 * disconnectChatRoom unregisters the receiver and then stops work. MessageReceiver turns each raw
 * JSON payload into messages grouped by type before handing them to the subclass.
 */
package com.velreren.data.chat;

import android.content.Context;
import android.util.Log;

import com.iqiyi.sdk.android.livechat.LiveChatMessageReceive;
import com.iqiyi.sdk.android.livechat.api.iQiyiChatRoomManager;
import com.velreren.data.chat.message.MessageInfo;
import com.velreren.data.chat.message.ParseTool;

import java.util.List;
import java.util.Map;

public class ChatRoomManager {

    private static final String TAG = ChatRoomManager.class.getSimpleName();

    private ChatRoomManager() {
    }

    /**
     * The unsynchronised check skips locking once the instance exists, and the second check inside
     * the lock stops two threads from each creating one.
     */
    public static ChatRoomManager getInstance() {

        if (sInstance == null) {
            synchronized (ChatRoomManager.class) {
                if (sInstance == null) {
                    sInstance = new ChatRoomManager();
                }
            }
        }
        return sInstance;
    }

    private static ChatRoomManager sInstance = null;

    public void connectChatRoom(Context context, short appId, String appKey, String packageName, String appVer,
                                long chatId, String atoken, int atype, String qiyiVersion, String passportId,
                                ChatRoomManager.MessageReceiver receiver) {

        // The log leaves out appKey and atoken.
        Log.d(TAG, "connectRoom: context = " + context + ", appId = " + appId +
                ", packageName = " + packageName + ", appVer = " + appVer + ", chatId = " + chatId +
                ", atype = " + atype + ", qiyiVersion = " + qiyiVersion +
                ", passportId = " + passportId + ", receiver = " + receiver);
        // Passes the application context, so the SDK gets a context tied to the whole app rather
        // than to the caller.
        iQiyiChatRoomManager.init(context.getApplicationContext(), appId, appKey, packageName, appVer, chatId, atoken,
                atype, qiyiVersion, passportId);
        iQiyiChatRoomManager.registerMsgRevLis(receiver);
        iQiyiChatRoomManager.startWork(context);
    }

    public void disconnectChatRoom(Context context) {

        Log.d(TAG, "disconnectChatRoom: context = " + context);
        // Reverses connectChatRoom: the receiver is removed before the SDK stops.
        iQiyiChatRoomManager.unregisterMsgRevLis();
        iQiyiChatRoomManager.stopWork(context);
    }

    public abstract static class MessageReceiver extends LiveChatMessageReceive {

        @Override
        public void onMessage(Context context, int type, String message, long msgId) {

            Log.d(TAG, "onMessage: appId = " + type + ", msg = " + message + ", msgID = " + msgId);

            // Never null: empty input gives an empty map, and each list is keyed by the type after
            // MessageTypeConverter.
            Map<Integer, List<MessageInfo>> messages = ParseTool.json2MessageMap(message);

            onMessage(context, type, messages, msgId);
        }

        public abstract void onMessage(Context context, int type, Map<Integer, List<MessageInfo>> message, long msgId);
    }
}
