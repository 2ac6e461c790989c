/*
 * Connects to one live's chat room as the signed-in passport user and forwards what the room
 * reports to a single ChatListener. The inner Receiver gets the room's callbacks, keeps only
 * chat-type messages and calls the listener. It skips every call while no listener is set.
 * connectChatRoom needs GameLiveSDK.init to have run, since its context comes from there.
 */
package com.velreren.game.live.sdk.chat;

import android.content.Context;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.internal.Util;
import com.velreren.data.chat.ChatRoomManager;
import com.velreren.data.chat.message.MessageInfo;
import com.velreren.data.chat.message.MessageType;
import com.velreren.data.chat.message.MessageUtils;
import com.velreren.game.live.sdk.GameLiveSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Joins a live's chat room as the signed-in user and hands its chat lines to the listener.
 */
public class ChatManager {

    /** The authcookie is the token the chat service checks. */
    private static final int AUTH_TYPE_PASSPORT = 1;
    private static final ChatManager sInstance = new ChatManager();

    /**
     * Read by Receiver on each callback, so setting another listener redirects all later
     * callbacks.
     */
    private ChatListener mListener;

    public static ChatManager getInstance() {
        return sInstance;
    }

    public void setChatListener(ChatListener listener) {
        mListener = listener;
    }

    /**
     * The chat service knows this client by the passport's agent type and key.
     */
    public void connectChatRoom(long chatRoomId) {
        Context context = GameLiveSDK.getContext();
        String version = Util.getVersionName(context);
        // The passport's agent type string is parsed to a short, and the app's version name fills
        // both version parameters.
        ChatRoomManager.getInstance().connectChatRoom(context, Short.parseShort(Passport.getter().getAgentType()),
                Passport.getter().getKey(), context.getPackageName(), version, chatRoomId,
                PassportUtil.getAuthcookie(), AUTH_TYPE_PASSPORT, version, PassportUtil.getUserId(), new Receiver());
    }

    private class Receiver extends ChatRoomManager.MessageReceiver {

        @Override
        public void onMessage(Context context, int roomId, Map<Integer, List<MessageInfo>> message, long msgId) {
            List<ChatMessage> lines = new ArrayList<>();
            // Only messages of TYPE_CHAT are kept; a batch with none of them calls no listener at
            // all.
            for (MessageInfo info : MessageUtils.getDesiredMessages(message, new int[] {MessageType.TYPE_CHAT})) {
                lines.add(new ChatMessage(info));
            }
            if (!lines.isEmpty() && mListener != null) {
                mListener.onMessageArrived(lines);
            }
        }

        @Override
        public void onConnect(Context context, int roomId, String uname) {
            if (mListener != null) {
                mListener.onConnect();
            }
        }

        @Override
        public void onConnectLost(Context context, int roomId, String uname) {
            if (mListener != null) {
                mListener.onConnectLost();
            }
        }

        @Override
        public void onConnectFailure(Context context, int roomId, String uname) {
            if (mListener != null) {
                mListener.onConnectFailure();
            }
        }

        /**
         * Delivery results of sent messages are ignored.
         */
        @Override
        public void onMessageCallBack(Context context, int resultCode, int roomId, long msgId, String msg) {
        }
    }
}
