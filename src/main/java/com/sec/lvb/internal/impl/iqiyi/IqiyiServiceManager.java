/*
 * Runs a game live broadcast through PushManager and ChatManager and reports each stage to the
 * ILVBManagerListener through onReceiveEventStatus. createBroadcastEvent sets the title, game
 * label and orientation, then starts the push. When the push succeeds, it stores the LiveInfo,
 * reports the share and ingest URLs, joins the chat room and starts polling. Polling posts
 * mCheckViewCount on a main-thread Handler every three seconds; it runs IqiyiLiveTask, which
 * requests the audience count and posts itself again while mPolling is true. stopBroadcastEvent
 * and release clear mPolling and remove the pending runnable under a lock on mCheckViewCount.
 * Account calls are delegated to the static IqiyiAccount.
 */
package com.sec.lvb.internal.impl.iqiyi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;

import com.iqiyi.passportsdk.Passport;
import com.velreren.data.result.RecordOrientation;
import com.velreren.data.result.live.StopLiveData;
import com.velreren.game.live.sdk.GameLiveSDK;
import com.velreren.game.live.sdk.chat.ChatListener;
import com.velreren.game.live.sdk.chat.ChatManager;
import com.velreren.game.live.sdk.chat.ChatMessage;
import com.velreren.game.live.sdk.push.LiveInfo;
import com.velreren.game.live.sdk.push.PushManager;
import com.velreren.game.live.sdk.util.GameLiveCallback;
import com.sec.lvb.internal.LVBManagerBase;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.model.ChatMessageList;

import java.util.List;
import java.util.Map;

public final class IqiyiServiceManager extends LVBManagerBase {

    private static IqiyiServiceManager mInstance = null;

    private String mGameTitle = null;
    private String mViewCount = null;
    private String mLikeCount = null;
    private String mShareUrl = null;
    private static IqiyiAccount mAccount;

    /**
     * Label used when no name in the account's label map matches the app's game name.
     */
    private int mGameLable = 37;
    private boolean mGameLableFlag;
    private LiveInfo mLiveInfo = null;
    private Handler mHandler;
    /**
     * Volatile because the background AsyncTask thread reads it, while stop and release write it
     * from the caller's thread.
     */
    private volatile boolean mPolling;
    private static final int VIEW_CHECK_TIME_MILLIS = 3 * 1000;
    private static String TAG = "IQiyiServiceManager";

    private IqiyiServiceManager(Context context, String servicePackage) {
        super(context, servicePackage, SERVICE_IQIYI);
        if (mHandler == null) {
            // Bound to the main looper, so the delayed runnable runs on the main thread and starts
            // each AsyncTask from there.
            mHandler = new Handler(Looper.getMainLooper());
        }

        try{
            GameLiveSDK.init(context);
        } catch (Exception e) {
            //If the input parameter is context, use the current instance of activity
            Log.e(TAG,"===sdk init failed==" + e.toString());
            GameLiveSDK.init((Activity)context);
        }
    }

    private class IqiyiLiveTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object ... args) {

            // Only args[0] is read, as the opcode. Any further arguments are ignored.
            int opcode = (Integer) args[0];
            final Bundle bundle = new Bundle();
            switch (opcode) {
                case STATUS_STATISTICS:
                    // The count arrives later through this callback. The bundle is captured as
                    // final so the callback can fill it in after doInBackground has returned.
                    PushManager.getInstance().getAudienceNumber(new GameLiveCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer audienceNumber) {
                            mViewCount = audienceNumber.toString();
                            // The "likecount" value is the anchor's follower number taken from the
                            // account, and "dislikecount" is always "0".
                            Integer followerCount = mAccount.mAnchorInfo.getFollowerNumber();
                            mLikeCount = followerCount.toString();
                            bundle.putString("viewcount", mViewCount);
                            bundle.putString("likecount", mLikeCount);
                            bundle.putString("dislikecount", "0");
                            if (mListener != null)
                            {
                                mListener.onReceiveEventStatus(
                                        STATUS_STATISTICS,
                                        SUCCESS,
                                        bundle
                                );
                            }
                        }
                        @Override
                        public void onError(int errNo, String errMsg) {
                            Log.e(TAG, "Getting audienceNumber error with code: " + errNo);
                        }
                    });

                    // The next poll is scheduled as soon as the count is requested, not when it
                    // arrives, so polling goes on even after onError. Holding the same lock as
                    // stop and release means no repost can slip in after mPolling is cleared and
                    // the callbacks are removed.
                    synchronized (mCheckViewCount) {
                        if (mHandler != null && mPolling) {
                            mHandler.postDelayed(mCheckViewCount, VIEW_CHECK_TIME_MILLIS);
                        }
                    }
                    break;

                default:
                    Log.d(TAG, "Unhandled Task " + opcode);
                    break;
            }
            return null;
        }
    }

    /**
     * Synchronized so that only one manager and one account are created. The context and client id
     * are refreshed on every call. The account is built with the servicePackage of the first call
     * only, and again after release has cleared mInstance.
     */
    public static synchronized IqiyiServiceManager getInstance(Context context, String servicePackage) {
        if (mInstance == null) {
            mInstance = new IqiyiServiceManager(context, servicePackage);
            mAccount = IqiyiAccount.getInstance(context, servicePackage);
        }
        mInstance.setContext(context);
        mInstance.setClientId(servicePackage);
        mAccount.setContext(context);
        return mInstance;
    }

    private class CustomChatListener implements ChatListener
    {
        @Override
        public void onMessageArrived(List<ChatMessage> list) {
            // Each incoming message is wrapped in its own one-element ChatMessageList, so the
            // listener is called once per message rather than once per batch.
            for (ChatMessage message : list) {
                Log.i(TAG, "chat message: " + message.getContent()
                        + " from: " + message.getNickName());
                String chatFeed = message.getContent();
                com.sec.lvb.manager.model.ChatMessage msg = new com.sec.lvb.manager.model.ChatMessage();
                ChatMessageList list2 = new ChatMessageList();
                msg.setTextMessage(chatFeed);
                msg.setProfileName((message.getNickName()));
                msg.setProfileImgUrl(message.getIconUrl());

                list2.addChatMessage(msg);
                mListener.onReceiveChatMessages(list2);
            }
        }

        @Override
        public void onConnect() {
            Log.i(TAG, "onConnect");
        }

        @Override
        public void onConnectLost() {
            Log.i(TAG, "onConnectLost");
        }

        @Override
        public void onConnectFailure() {
            Log.i(TAG, "onConnectFailure");
        }
    }

    private void connectToChatRoom() {
        // mLiveInfo is set only in the startBroadcast success callback, so before a broadcast
        // exists this does nothing.
        if (mLiveInfo != null) {

            ChatManager.getInstance().setChatListener(new CustomChatListener());
            Log.i(TAG, "connectToChatRoom id is " + mLiveInfo.getChatRoomId());
            ChatManager.getInstance().connectChatRoom(mLiveInfo.getChatRoomId());
        }
    }

    private enum ORIENTATION {
        PORTRAIT,
        LANDSCAPE
    }

    /**
     * Compares the default display's width with its height. For example, 1080x1920 gives PORTRAIT
     * and 1920x1080 gives LANDSCAPE, and a square display also counts as LANDSCAPE.
     */
    private ORIENTATION getCurrentDeviceOrientation(Context context) {
        ORIENTATION ret = ORIENTATION.PORTRAIT;
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null)
            return ret;

        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        Point size = new Point();
        display.getSize(size);
        if (size.x < size.y)
        {
            ret = ORIENTATION.PORTRAIT;
        }
        else
        {
            ret = ORIENTATION.LANDSCAPE;
        }
        return ret;
    }

    @Override
    public void createBroadcastEvent(Map<Integer,Object> eventDetails)
    {
        // With a null map, nothing is parsed, but the broadcast still starts using the title and
        // label left over from earlier calls.
        if (eventDetails != null)
        {
            for (Integer key : eventDetails.keySet()) {
                switch(key) {
                    case PARAM_BROADCAST_TITLE:
                        mGameTitle = (String)eventDetails.get(key);
                        Log.i(TAG, "The GameTitle is: " + mGameTitle);
                        break;
                    case PARAM_GAME_LABEL:
                        // Cleared first so a match from an earlier call does not carry over. If
                        // PARAM_GAME_LABEL is absent, the flag keeps its previous value.
                        mGameLableFlag = false;
                        Log.i(TAG, "app game name is: " + eventDetails.get(key));
                        for (Map.Entry<String, Integer> entry : mAccount.mGameLabelMap.entrySet())
                        {
                            String gameName = entry.getKey();
                            Integer labelValue = entry.getValue();
                            String appGameName = (String)eventDetails.get(key);
                            // Substring match: the first map key found anywhere inside the app's
                            // game name wins. For example, the key "Foo" matches the name "Foo
                            // Deluxe". When several keys match, the map's iteration order decides
                            // which one is used.
                            if (appGameName.indexOf(gameName) >= 0)
                            {
                                mGameLable = labelValue;
                                mGameLableFlag = true;
                                break;
                            }
                        }
                        break;
                }
            }
        }

        PushManager.getInstance().setTitle(mGameTitle);
        if (mGameLableFlag) {
            PushManager.getInstance().setGameLabel(mGameLable);
        }
        else
        {
            PushManager.getInstance().setGameLabel(37);
        }

        if (getCurrentDeviceOrientation(mContext) == ORIENTATION.LANDSCAPE)
        {
            PushManager.getInstance().setOrientation(RecordOrientation.HORIZONTAL);
        }
        else
        {
            PushManager.getInstance().setOrientation(RecordOrientation.VERTICAL);
        }


        PushManager.getInstance().setAnnouncement("");

        // Login state is only logged. The broadcast is started whether or not the user is logged
        // in.
        if (Passport.isLogin()) {
            Log.i(TAG, "Having Loging in");
        }
        else {
            Log.e(TAG, "Having Loging out");
        }

        PushManager.getInstance().startBroadcast(new GameLiveCallback<LiveInfo>() {
            @Override
            public void onSuccess(LiveInfo liveInfo) {
                mLiveInfo = liveInfo;
                Bundle bundle = new Bundle();
                mShareUrl = mAccount.getShareUrl();
                bundle.putString("liveurl", mShareUrl);
                String ingestUrl = liveInfo.getStreamUrl() + liveInfo.getLiveCode();
                bundle.putString("ingestionurl", ingestUrl);
                mListener.onReceiveEventStatus(
                        STATUS_CREATE_EVENT,
                        SUCCESS,
                        bundle
                );

                connectToChatRoom();

                // Polling begins only after a successful start. The first statistics request fires
                // three seconds later.
                mPolling = true;
                if (mHandler != null) {
                    mHandler.postDelayed(mCheckViewCount, VIEW_CHECK_TIME_MILLIS);
                }

            }
            public void onError(int errNo, String errMsg) {
                Log.e(TAG, "---push-connection onerror= " + errNo + " err message is " + errMsg);
                if (mListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("errortype", ERROR_LIVESTREAM_NOT_ENABLED);
                    bundle.putString("PushErrMsg", errMsg);
                    mListener.onReceiveEventStatus(
                            STATUS_CREATE_EVENT,
                            ERROR,
                            bundle
                    );
                }
            }
        });

    }

    public String getShareInfo()
    {
        return mShareUrl;
    }

    @Override
    public void updateBroadcastEvent(Map<Integer,Object> map) {
    }

    @Override
    public void startBroadcastEvent() {
        // Only reports that the stream is active to the listener. Nothing is sent to PushManager.
        mListener.onReceiveEventStatus(
                STATUS_START_EVENT,
                STREAM_ACTIVE,
                null
        );
    }

    @Override
    public void stopBroadcastEvent() {
        // The stop result arrives asynchronously, while SUCCESS is also reported straight away
        // below. The listener can therefore receive STATUS_END_EVENT twice: once now, and once
        // more with SUCCESS or ERROR from this callback.
        PushManager.getInstance().stopBroadcast(new GameLiveCallback<StopLiveData>() {
            @Override
            public void onSuccess(StopLiveData stopLiveData) {
                Bundle bundle = new Bundle();
                mListener.onReceiveEventStatus(STATUS_END_EVENT, SUCCESS, bundle);
            }
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "stop broadcast error with code: " + i + " err message is " + s);
                if (mListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("PushErrMsg", s);
                    mListener.onReceiveEventStatus(STATUS_END_EVENT, ERROR, bundle);
                }
            }
        });

        // Clearing the flag and removing the callbacks under one lock stops a running
        // IqiyiLiveTask from posting the runnable again in between.
        synchronized (mCheckViewCount) {
            mPolling = false;
            if (mHandler != null) {
                mHandler.removeCallbacks(mCheckViewCount);
            }
        }
        if (mListener != null) {
            mListener.onReceiveEventStatus(
                    STATUS_END_EVENT,
                    SUCCESS,
                    null
            );
        }
    }

    @Override
    public void deleteBroadcastEvent() {
    }

    @Override
    public void getInfoAsync(int opcode, Map<Integer, Object> data)
    {
    }

    @Override
    public List<String> getAccounts()
    {
        return mAccount.getAccounts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data)
    {
        // Looks up the account through getInstance with the current context and client id before
        // passing on the result.
        IqiyiAccount.getInstance(mContext,mClientId).onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void updateBroadcastEvent(int updateType, String value) {
    }

    @Override
    public String getSelectedAccount()
    {
        return mAccount.getAccountName();
    }

    public String getCookie(){return mAccount.getCookie();}

    @Override
    public void reset() {
    }

    @Override
    public void receiveEventStatistics(boolean enable, int interval)
    {
        Log.d(TAG, "receiveEventStatistics "+enable);
    }

    @Override
    public void receiveLiveChatFeed(boolean enable, int interval)
    {
    }

    @Override
    public void resumeBroadcastEvent(String broadcastURL, int duration)
    {
    }

    @Override
    public void selectAccount(String accountName)
    {
        Log.d(TAG,"selectAccount "+accountName);
        selectAccount(accountName,null);
    }

    @Override
    public void selectAccount(String accountName, Activity activity)
    {
        Log.d(TAG,"selectAccount "+accountName);
        // A null name lets the user pick an account through chooseAccount. A different name,
        // compared without regard to case, resets the current account and switches to the new one.
        // The same name does nothing, and the activity argument is not used.
        if(accountName == null)
        {
            mAccount.chooseAccount();
        }
        else
        {
            if(!accountName.equalsIgnoreCase(mAccount.getAccountName()))
            {
                deleteBroadcastEvent();
                mAccount.resetAccount(false);
                mAccount.setAccount(accountName,true);
            }
        }
    }

    @Override
    public boolean isServicePackageAvailable()
    {
        return false;
    }

    @Override
    public boolean isServicePackageDisabled()
    {
        return false;
    }

    @Override
    public void release()
    {
        synchronized (mCheckViewCount) {
            mPolling = false;
            if (mHandler != null) {
                mHandler.removeCallbacks(mCheckViewCount);
            }
        }
        // After the account is reset and mInstance is cleared, the next getInstance builds a fresh
        // manager and a fresh account.
        mAccount.resetAccount(true);
        mInstance = null;
    }

    @Override
    public void setListener(ILVBManagerListener listener) {
      super.setListener(listener);
      mAccount.setListener(listener);
    }

    /**
     * An AsyncTask instance can execute only once, so each tick creates a new IqiyiLiveTask. Only
     * the STATUS_STATISTICS argument is read by the task.
     */
    private final Runnable mCheckViewCount = new Runnable() {
        @Override
        public void run() {
            new IqiyiLiveTask().execute(STATUS_STATISTICS, null, mGeneration);
        }
    };

}
