/*
 * Drives one live broadcast on Twitch for the LVB layer through a single shared instance. Public
 * calls check that a broadcast id is known, then queue numbered tasks on a private handler thread.
 * The TaskHandler on that thread does the HTTP work and reports each result to the listener.
 * Callers must run createBroadcastEvent before the other operations, because only its task fills
 * the broadcast id, stream key, ingestion URL and watch URL that the rest depend on. A generation
 * counter lets results from an earlier create be dropped, and release tears down the thread, the
 * chat client and both singletons.
 */
package com.sec.lvb.internal.impl.twitch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sec.lvb.internal.LVBCustomException;
import com.sec.lvb.internal.LVBHTTPHelper;
import com.sec.lvb.internal.LVBManagerBase;
import com.sec.lvb.internal.Util;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.model.ChatMessage;
import com.sec.lvb.manager.model.ChatMessageList;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists at a time, held in mInstance and cleared by release, so the shared
 * broadcast fields belong to whichever caller holds it.
 */
public final class TwitchServiceManager extends LVBManagerBase {

    public static final String KEY_RESERVED_PREFERENCE = "TWITCH_RESERVED_PREFERENCE";
    private static final String FIELD_TITLE = "twitch_title_field";
    private static final String FIELD_DESCRIPTION = "twitch_description_field";
    private static final String FIELD_TWITCH_EVENT = "twitch_event_field";
    /**
     * Delay in milliseconds before a queued start task runs, which leaves a window for
     * stopBroadcastEvent to cancel it.
     */
    private static final int START_CHECK_TIME_DELAY = 5000;

    private static String TAG = Util.getLogTag(TwitchServiceManager.class);
    private static final String TWITCH_API_VERSION = "application/vnd.twitchtv.v5+json";
    private static final String RTMP_URL_BASE = "rtmp://live.twitch.tv/app/";
    private static final String CHANNEL_URL = "https://api.twitch.tv/kraken/channel";
    private static final String STREAMS_URL = "https://api.twitch.tv/kraken/streams/";
    private static final String CHANNELS_URL = "https://api.twitch.tv/kraken/channels/";

    /**
     * Set only by the create-event task, from the channel response or from saved preferences; null
     * means no broadcast exists yet, and isPreConditionSuccess and the handler both refuse work
     * while it is null.
     */
    private String mBroadcastId;
    private String mStreamKey;
    private String mRtmpUrl;
    private String mWatchUri;
    private TwitchAccount mAccount;
    private static TwitchServiceManager mInstance = null;

    private boolean mFeedStatistics;
    /**
     * Delay between statistics polls in milliseconds; receiveEventStatistics overwrites it on
     * every call.
     */
    private int mStatsPollingTimeMs = CONSTANT_STATS_POLLING_TIME;
    /**
     * Holds the title and description that the start, set-title and set-description tasks read on
     * the handler thread; created fresh by each createBroadcastEvent.
     */
    private TwitchEventRequest mEventRequest = null;
    public TwitchClient mTwitchClient = null;
    /**
     * A single map reused across starts; setSettings overwrites the same keys each time before the
     * chat client loads it.
     */
    private HashMap<String, String> mSettingArg;

    /**
     * Returns the one instance and pushes the given context and client id into it on every call,
     * so a later caller's values replace earlier ones for the service and its account alike.
     */
    public static synchronized TwitchServiceManager getInstance(Context context, String clientId) {
        if (mInstance == null) {
            mInstance = new TwitchServiceManager(context, clientId);
        }
        mInstance.setContext(context);
        mInstance.setClientId(clientId);
        return mInstance;
    }

    /**
     * Keeps the account's context in step with the service's, since the account makes its own
     * requests.
     */
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mAccount.setContext(mContext);
    }

    @Override
    public void setClientId(String clientId) {
        super.setClientId(clientId);
        mAccount.setClientId(clientId);
    }


    /**
     * The account is fetched before the thread is built. The thread is started before
     * prepareHandler because that method builds the TaskHandler on the thread's looper, and the
     * account handler is then bound to the same looper.
     */
    private TwitchServiceManager(Context context, String clientId) {
        super(context, clientId, SERVICE_TWITCH);

        mAccount = TwitchAccount.getInstance(context, clientId);
        mTaskHandlerThread = new TaskHandlerThread("LVB_Twitch_Task_Handler_Thread");
        mTwitchClient = new TwitchClient(null);
        mSettingArg = new HashMap<String, String>();
        mTaskHandlerThread.start();
        mTaskHandlerThread.prepareHandler();
        mAccount.initHandler(mTaskHandlerThread.getLooper());
    }

    @Override
    public void createBroadcastEvent(Map<Integer, Object> params) {
        Log.d(TAG, "createBroadcastEvent");
        mEventRequest = new TwitchEventRequest();
        mEventRequest.setBroadcastTitle(mAccount.getAccountName() + "'s live event ");

        if(params != null) {
            for(Map.Entry<Integer, Object> entry : params.entrySet()) {
                int key = entry.getKey();
                switch (key) {
                case PARAM_BROADCAST_TITLE:
                    mEventRequest.setBroadcastTitle((String)(entry.getValue()));
                    break;

                case PARAM_BROADCAST_DESCRIPTION:
                    mEventRequest.setBroadcastDescription((String)(entry.getValue()));
                    break;

                default:
                    break;
                }
            }
        }

        Bundle arg = new Bundle();
        // Bumping the generation before queuing means results from tasks tied to an older
        // generation fail isSameGeneration and never reach the listener.
        mGeneration++;
        arg.putSerializable(FIELD_TWITCH_EVENT, mEventRequest);
        composeAndInitiateTask(STATUS_CREATE_EVENT, 0, arg);
    }

    @Override
    public void updateBroadcastEvent(Map<Integer, Object> params) {
        if(isPreConditionSuccess(STATUS_UPDATE_EVENT)){
            Bundle arg = new Bundle();
            if(params != null) {
                for(Map.Entry<Integer, Object> entry : params.entrySet()) {
                    int key = entry.getKey();
                    switch (key) {
                    case PARAM_BROADCAST_TITLE:
                        if(params.get(key) != null) {
                            arg.putString(FIELD_TITLE, (String)(entry.getValue()));
                        }
                        break;

                    case PARAM_BROADCAST_DESCRIPTION:
                        if(params.get(key) != null) {
                            arg.putString(FIELD_DESCRIPTION, (String)(entry.getValue()));
                        }
                        break;

                    default:
                        Log.d(TAG, "Parameter not supported " + key);
                        break;
                    }
                }
            }
            composeAndInitiateTask(STATUS_UPDATE_EVENT, 0, arg);
        }
    }

    @Override
    public void startBroadcastEvent() {
        Log.d(TAG, "startBroadcastEvent");
        if(isPreConditionSuccess(STATUS_START_EVENT)){
            // Queued with the 5000 ms delay so that a stop issued in the meantime removes it
            // before it runs.
            composeAndInitiateTask(STATUS_START_EVENT, START_CHECK_TIME_DELAY);
        }
    }

    @Override
    public void stopBroadcastEvent() {
        Log.d(TAG, "stopBroadcastEvent");
        if(isPreConditionSuccess(STATUS_END_EVENT)){
            composeAndInitiateTask(STATUS_END_EVENT, 0);
        }
    }

    @Override
    public void deleteBroadcastEvent() {
        Log.d(TAG, "deleteBroadcastEvent");
        if(isPreConditionSuccess(STATUS_DELETE_EVENT)){
            sendSuccessStatus(STATUS_DELETE_EVENT, 0, null);
        }
    }

    @Override
    public void getInfoAsync(int property, Map<Integer, Object> extras) {
    }

    @Override
    public void setListener(ILVBManagerListener listener) {
        super.setListener(listener);
        mAccount.setListener(listener);
        // Registers this singleton with the chat client, which delivers incoming chat by calling
        // back into the service.
        mTwitchClient.setLvbListener(mInstance);
    }

    @Override
    public List<String> getAccounts() {
        Log.v(TAG, "getAccounts");
        return mAccount.getAccounts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAccount.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateBroadcastEvent(int key, String value) {
        switch(key) {
        case PARAM_BROADCAST_TITLE:
            setTitle(value);
            break;

        case PARAM_BROADCAST_DESCRIPTION:
            setDescription(value);
            break;

        default:
            sendUnsupportedOperationError(Util.getTaskForSetParam(key));
            Log.d(TAG, "cannot support the param");
        }
    }

    @Override
    public synchronized void reset() {
        mAccount.resetAccount();
        mAccount.resetInstance();
        mAccount = TwitchAccount.getInstance(mContext, mClientId);
        mAccount.setListener(mListener);
        mAccount.initHandler(mTaskHandlerThread.getLooper());
    }

    private static synchronized void resetServiceInstance() {
        mInstance = null;
    }

    @Override
    public void receiveEventStatistics(boolean feedStatistics,
            int pollingInterval) {
        Log.d(TAG, "receiveEventStatistics " +feedStatistics
                + " pollingInterval " +pollingInterval);
        mStatsPollingTimeMs = pollingInterval;

        if(mFeedStatistics != feedStatistics) {
            mFeedStatistics = feedStatistics;

            if(mFeedStatistics) {
                composeAndInitiateTask(STATUS_STATISTICS, mStatsPollingTimeMs);
            } else {
                // Turning polling off removes the pending statistics message; a poll already
                // running still checks mFeedStatistics before rescheduling, so the chain ends.
                if(mTaskHandlerThread != null) {
                    mTaskHandlerThread.getHandler().
                    removeMessages(STATUS_STATISTICS);
                }
            }
        }
    }

    @Override
    public void receiveLiveChatFeed(boolean receiveLiveChat, int pollingInterval) {
        sendUnsupportedOperationError(STATUS_LIVE_CHAT_FEED);
    }

    /**
     * Wraps one incoming chat line in a one-element list, using the sender's nick as the profile
     * name.
     */
    public void receiveChatMsg(User user, String message) {
        Log.i(TAG, "chat message: " + message+" from: "+user.getNick());
        ChatMessage chatMessage = new ChatMessage();
        ChatMessageList chatMsgList = new ChatMessageList();
        chatMessage.setTextMessage(message);
        chatMessage.setProfileName(user.getNick());
        chatMsgList.addChatMessage(chatMessage);
        mListener.onReceiveChatMessages(chatMsgList);
    }

    @Override
    public void selectAccount(String accountName, Activity activity) {
        Log.d(TAG, "selectAccount with accountName " +accountName + " context " + activity);
        if(accountName == null) {
            TwitchEventData.clearLastEventDataFromPreference(mContext);
            try {
                mAccount.chooseAccount(activity);
            } catch(ActivityNotFoundException anfe) {
                Log.e(TAG, "Activity not found or disabled " + anfe );
            }
        } else if(!accountName.equalsIgnoreCase(mAccount.getAccountName())) {
            TwitchEventData.clearLastEventDataFromPreference(mContext);
            mAccount.resetAccount();
            mAccount.setAccount(accountName, true);
        }
    }

    @Override
    public String getSelectedAccount() {
        return mAccount.getAccountName();
    }

    @Override
    public void release() {
        Log.d(TAG, "release");
        mTaskHandlerThread.getHandler().removeCallbacksAndMessages(null);
        mTaskHandlerThread.quitSafely();
        mTwitchClient.close();
        mListener = null;
        mAccount.resetInstance();
        resetServiceInstance();
        Log.d(TAG, "release completed");
    }

    /**
     * The title is written into mEventRequest before queuing because the task reads it from there,
     * not from a bundle. A null title is reported as ERROR_INVALID_VALUE and nothing is queued.
     */
    private void setTitle(String title) {
        Log.d(TAG, "setTitle title: " + title);
        if(isPreConditionSuccess(STATUS_SET_TITLE)) {
            if(title == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("errortype", ERROR_INVALID_VALUE);
                sendErrorStatus(STATUS_SET_TITLE, bundle);
            } else {
                mEventRequest.setBroadcastTitle(title);
                composeAndInitiateTask(STATUS_SET_TITLE,0);
            }
        }
    }

    /**
     * Works like setTitle: a null description is rejected with ERROR_INVALID_VALUE, otherwise it
     * is stored in mEventRequest for the queued task to send.
     */
    private void setDescription(String desc) {
        Log.d(TAG, "setDescription desc: " + desc);
        if(isPreConditionSuccess(STATUS_SET_DESCRIPTION)) {
            if(desc == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("errortype", ERROR_INVALID_VALUE);
                sendErrorStatus(STATUS_SET_DESCRIPTION,
                        bundle);
            } else {
                mEventRequest.setBroadcastDescription(desc);
                composeAndInitiateTask(STATUS_SET_DESCRIPTION,0);
            }
        }
    }

    /**
     * Fills the chat client's settings from the current account: user, channel and the "ds" entry
     * all take the account name, and the ports go in as one comma-separated string.
     */
    private void setSettings() {
        String mUserName  = mAccount.getAccountName();
        String mToken     = mAccount.getAccessToken();

        mSettingArg.put("user", mUserName);
        mSettingArg.put("channel", mUserName);
        mSettingArg.put("token", mToken);
        mSettingArg.put("ds", mUserName);
        mSettingArg.put("server", "irc.chat.twitch.tv");
        mSettingArg.put("port", "6667,443,6697,80");
    }

    /**
     * Runs every queued task on the private thread. Every branch reports to the listener with the
     * task id, SUCCESS or ERROR, and a bundle that may carry "errortype", "liveurl",
     * "ingestionurl" or "viewcount".
     */
    final class TaskHandler extends BaseTaskHandler {

        private TaskHandler(Looper looper) {
            super(looper);
        }

        /**
         * Clears every broadcast field, after which isPreConditionSuccess fails until another
         * create.
         */
        private void resetInfo() {
            Log.d(TAG, "reset");
            mBroadcastId = null;
            mStreamKey = null;
            mRtmpUrl = null;
            mWatchUri = null;
        }

        /**
         * Returns the HTTP status of a PUT to the channel. A null title or description is left out
         * of the body, so for title "Hi" and desc null the body is {"channel":{"status":"Hi"}}.
         * The description is sent under the "game" key.
         */
        private int sendPUTRequest(String url, String title, String desc, String accessToken)
                throws IOException, JSONException {
            int retvalue = -1;
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Accept", TWITCH_API_VERSION);
            headerMap.put("Accept-Charset", "utf-8");
            headerMap.put("Client-ID", mClientId);
            headerMap.put("Authorization", String.format("OAuth %s", accessToken));

            JSONObject jobj = new JSONObject();
            if(title != null) {
                jobj.put("status", title);
            }

            if(desc != null) {
                jobj.put("game", desc);
            }
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("channel", jobj);
            retvalue = LVBHTTPHelper.httpPutRequest(url, jsonBody.toString(), headerMap);
            return retvalue;
        }

        @Override
        public void handleMessage(Message msg) {
            // Common tasks go to the base handler; everything else is a broadcast task handled
            // below.
            if(isCommonTask(msg)) {
                super.handleMessage(msg);
            } else {
                Log.d(TAG,"handleMessage is "+ msg.what);
                int param = msg.what;
                if(param != STATUS_STATISTICS) {
                    Log.i(TAG,"TwitchLiveTask doInBackground key: " + param);
                }

                Bundle response = new Bundle();
                // Every task except create needs a broadcast id. Without one it is reported as
                // ERROR_LIVE_BROADCAST_INVALID and no request is made. With one, the watch URL
                // goes into every response.
                if(param != STATUS_CREATE_EVENT) {
                    if(mBroadcastId == null) {
                        Log.e(TAG, "BroadcastId is null.");
                        response.putInt("errortype", ERROR_LIVE_BROADCAST_INVALID);
                        sendErrorStatus(param, response);
                        return;
                    }
                    response.putString("liveurl", mWatchUri);
                }

                Bundle arg = msg.getData();
                // The generation stamped on the message when it was queued; comparing it with
                // isSameGeneration keeps stale results from reaching the listener.
                int generation = arg.getInt("generation_field");
                try {
                    int responseCode = -1;
                    String accessToken = mAccount.getAccessToken();
                    // The error type is put in the response before throwing, so the shared catch
                    // below forwards it with the ERROR status.
                    if(accessToken == null){
                        Log.d(TAG, "Something wrong with account");
                        response.putInt("errortype", ERROR_INVALID_ACCOUNT);
                        throw new LVBCustomException("Invalid account");
                    }

                    switch (param) {
                    case STATUS_CREATE_EVENT:
                        // A 401 from verification means the token was refused, so the account is
                        // reset and the task fails with ERROR_AUTHORIZATION.
                        int verifierr = mAccount.verifyAccount();
                        if(401 == verifierr) {
                            Log.d(TAG,"Access Token failure ");
                            response.putInt("errortype", ERROR_AUTHORIZATION);
                            mAccount.resetAccount();
                            throw new LVBCustomException("Access Token Failure");
                        }

                        // Saved event data, when present, is reused without a network call;
                        // selectAccount clears it whenever the account changes.
                        TwitchEventData eventData = TwitchEventData.getEventDataFromPreference(mContext);
                        if(eventData == null) {
                            try {
                                HashMap<String, String> headerMap = new HashMap<String, String>();
                                headerMap.put("Accept", TWITCH_API_VERSION);
                                headerMap.put("Accept-Charset", "utf-8");
                                headerMap.put("Client-ID", mClientId);
                                headerMap.put("Authorization", String.format("OAuth %s", accessToken));
                                LVBHTTPHelper.ResponseStatus resp = new LVBHTTPHelper.ResponseStatus();

                                String res = LVBHTTPHelper.httpGetRequest(CHANNEL_URL,  headerMap, resp);
                                Log.d(TAG,"Response Code for /channel request :: " + resp.get());

                                // Any status other than 200 fails the task through the shared
                                // catch, leaving the broadcast fields unset.
                                if(resp.get() != 200) {
                                    Log.d(TAG, "channel GET request failed");
                                    throw new LVBCustomException("channel GET request failed");
                                }

                                JSONObject jObj = new JSONObject(res);
                                String displayName = jObj.getString("display_name");
                                mStreamKey = jObj.getString("stream_key");
                                mWatchUri = jObj.getString("url");
                                mBroadcastId = jObj.getString("_id");
                                // The ingestion URL is the fixed RTMP base followed by the stream
                                // key and passed through Util.url; only its length is logged.
                                mRtmpUrl = Util.url(RTMP_URL_BASE + mStreamKey);
                                int size = (mRtmpUrl != null) ? mRtmpUrl.length() : 0;
                                Log.d(TAG, "mRtmpUrl size is " + size);

                                // Save Event Info to Preferences
                                TwitchEventData evntData = new TwitchEventData();
                                evntData.setDisplayName(displayName);
                                evntData.setStreamKey(mStreamKey);
                                evntData.setBroadcastId(mBroadcastId);
                                evntData.setIngestionUrl(mRtmpUrl);
                                evntData.setWatchUrl(mWatchUri);

                                // Saving here lets the next create for the same account take the
                                // else branch and skip the channel request.
                                evntData.saveItselfToPreference(mContext);
                            } catch (JSONException e) {
                                // A parse failure is logged and rethrown, so the catch below
                                // reports 30001.
                                Log.d(TAG, "Json Exception while reading create event response " + e);
                                throw new LVBCustomException("channel response could not be read");
                            }

                            if( (mRtmpUrl == null) && (mBroadcastId == null)) {
                                break;
                            }

                        } else {
                            mBroadcastId = eventData.getBroadcastId();
                            mRtmpUrl = eventData.getIngestionUrl();
                            mWatchUri = eventData.getWatchUrl();
                        }

                        // Both URLs come back to the caller, which streams to the ingestion URL
                        // and shares the watch URL.
                        response.putString("liveurl", mWatchUri);
                        response.putString("ingestionurl", mRtmpUrl);
                        if(mListener != null && isSameGeneration(generation)) {
                            mListener.onReceiveEventStatus(param, SUCCESS, response);
                        }
                        break;

                    case STATUS_START_EVENT:
                        // The title is set on the server before chat starts; a non-200 status
                        // skips the chat setup and reports ERROR. After createBroadcastEvent the
                        // title is never null, because that method sets a default.
                        if(mEventRequest.getBroadcastTitle() != null) {
                            responseCode = sendPUTRequest(CHANNELS_URL + mBroadcastId,
                                    mEventRequest.getBroadcastTitle(),
                                    mEventRequest.getBroadcastDescription(),
                                    accessToken);

                            Log.d(TAG,"Set title in start event Response Code :: " + responseCode);
                            if(responseCode != 200) {
                                Log.d(TAG, "Set title : request failed");
                                throw new LVBCustomException("Set title : request failed");
                            }
                            // The settings must be filled before loadSettings, since the client
                            // reads the shared map.
                            setSettings();
                            mTwitchClient.loadSettings(mSettingArg);
                            mTwitchClient.prepareConnection(false);
                        }

                        if(mListener != null && isSameGeneration(generation)) {
                            mListener.onReceiveEventStatus(param, SUCCESS, response);
                        }
                        break;

                    case STATUS_END_EVENT:
                        // Clearing pending start, statistics and chat messages keeps a delayed
                        // start from firing after stop. For example, a start queued at time 0 with
                        // its 5000 ms delay and a stop at 2000 ms: the stop task runs first and
                        // removes the start.
                        mTaskHandlerThread.getHandler().
                                    removeMessages(STATUS_START_EVENT);
                        mTaskHandlerThread.getHandler().
                                    removeMessages(STATUS_STATISTICS);
                            mTaskHandlerThread.getHandler().
                                    removeMessages(STATUS_LIVE_CHAT_FEED);
                        // The chat that start connected ends with the stream.
                        mTwitchClient.close();
                        if(mListener != null && isSameGeneration(generation)) {
                            mListener.onReceiveEventStatus(param, SUCCESS, response);
                        }
                        break;

                    case STATUS_STATISTICS:
                        // Polls the stream endpoint. The "stream" value is read as a string and
                        // parsed again to get "viewers". If it is JSON null, that string is
                        // "null", parsing throws, and success is reported without a viewcount.
                        HashMap<String, String> headerMap = new HashMap<String, String>();
                        headerMap.put("Accept", TWITCH_API_VERSION);
                        headerMap.put("Accept-Charset", "utf-8");
                        headerMap.put("Client-ID", mClientId);
                        headerMap.put("Authorization", String.format("OAuth %s", accessToken));
                        LVBHTTPHelper.ResponseStatus resp = new LVBHTTPHelper.ResponseStatus();
                        String res = LVBHTTPHelper.httpGetRequest(STREAMS_URL + mBroadcastId,  headerMap, resp);
                        Log.d(TAG, " Statistsics Response Code :: " + resp);
                        if(resp.get() == 200) {
                            Log.d(TAG, "Stats response is " + res);
                            try {
                                JSONObject jObj = new JSONObject(res);
                                String eJobj = jObj.getString("stream");
                                if (eJobj != null) {
                                    jObj = new JSONObject(eJobj);
                                    eJobj = jObj.getString("viewers");
                                    Log.d(TAG, "number of viewers are " +eJobj);
                                    response.putString("viewcount", eJobj);
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, "Json Exception while reading stats " + e);
                            }

                            // Statistics results skip the generation check, so every poll is
                            // reported while a listener is set.
                            if(mListener != null) {
                                mListener.onReceiveEventStatus(param, SUCCESS, response);
                            }
                        } else {
                            if(mListener != null) {
                                mListener.onReceiveEventStatus(param, ERROR, response);
                            }
                        }

                        // Reschedules itself with the same generation for as long as polling stays
                        // on; receiveEventStatistics(false) ends the chain.
                        if(mFeedStatistics) {
                            Bundle statsArg = new Bundle();
                            statsArg.putInt("generation_field", generation);
                            composeAndInitiateTask(STATUS_STATISTICS,
                                    mStatsPollingTimeMs, statsArg );
                        }
                        break;

                    case STATUS_SET_TITLE:
                        // Sends the title alone; a null description keeps "game" out of the body
                        // so the server value is left alone.
                        responseCode = sendPUTRequest(CHANNELS_URL + mBroadcastId,
                                mEventRequest.getBroadcastTitle(),
                                null,
                                accessToken);

                        Log.d(TAG,"Set title Response Code :: " + responseCode);
                        if(responseCode != 200) {
                            Log.d(TAG, "Set title : request failed");
                            throw new LVBCustomException("Set title : request failed");
                        }
                        if(mListener != null && isSameGeneration(generation)) {
                            mListener.onReceiveEventStatus(param, SUCCESS, response);
                        }
                        break;

                    case STATUS_SET_DESCRIPTION:
                         // Sends the description alone, with the title left out of the body.
                         responseCode = sendPUTRequest(CHANNELS_URL + mBroadcastId,
                                null,
                                mEventRequest.getBroadcastDescription(),
                                accessToken);

                        Log.d(TAG,"Set desc Response Code :: " + responseCode);
                        if(responseCode != 200) {
                            Log.d(TAG, "Set desc : request failed");
                            throw new LVBCustomException("Set desc : request failed");
                        }
                        if(mListener != null && isSameGeneration(generation)) {
                            mListener.onReceiveEventStatus(param, SUCCESS, response);
                        }
                        break;

                    case STATUS_UPDATE_EVENT:
                        // Either value may be missing from the bundle, and missing ones are left
                        // out of the PUT.
                        String title = arg.getString(FIELD_TITLE);
                        String desc = arg.getString(FIELD_DESCRIPTION);
                        responseCode = sendPUTRequest(CHANNELS_URL + mBroadcastId,
                                title, desc, accessToken);

                        Log.d(TAG,"Set title Response Code :: " + responseCode);
                        if(responseCode != 200) {
                            Log.d(TAG, "Set title : request failed");
                            throw new LVBCustomException("Set title : request failed");
                        }
                        // Local copies change only after a 200, so mEventRequest does not take
                        // values the server refused.
                        if(title != null) {
                            mEventRequest.setBroadcastTitle(title);
                        }
                        if(desc != null) {
                            mEventRequest.setBroadcastDescription(desc);
                        }
                        if(mListener != null && isSameGeneration(generation)) {
                            mListener.onReceiveEventStatus(param, SUCCESS, response);
                        }
                        break;

                    default:
                        Log.d(TAG," Unhandled Task ");
                        break;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Exception " + e);

                    if(mListener != null && isSameGeneration(generation)) {
                        mListener.onReceiveEventStatus(param,
                                ERROR, response);
                    }
                }
                // A delete message clears the broadcast fields once handling ends, whatever the
                // outcome.
                if(param == STATUS_DELETE_EVENT) {
                    resetInfo();
                }
            }
        }
    }

    /**
     * Builds the TaskHandler on this thread's own looper; prepareHandler must run after start so
     * the looper exists.
     */
    final class TaskHandlerThread extends BaseTaskHandlerThread {

        public TaskHandlerThread(String name) {
            super(name);
        }

        @Override
        public void prepareHandler() {
            mTaskHandler = new TaskHandler(getLooper());
        }
    }

    /**
     * The only public-side guard: fails and reports ERROR_LIVE_BROADCAST_INVALID for the given
     * operation while no create task has set the broadcast id.
     */
    private boolean isPreConditionSuccess(int operationId) {
        boolean result = true;
        if(mBroadcastId == null) {
            Log.e(TAG, "Can't perform operation without BroadcastId");
            Bundle bundle = new Bundle();
            bundle.putInt("errortype", ERROR_LIVE_BROADCAST_INVALID);
            sendErrorStatus(operationId, bundle);
            result = false;
        }
        return result;
    }
}
