package com.sec.lvb.internal.impl.periscope;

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

public final class PeriscopeServiceManager extends LVBManagerBase implements LVBHTTPHelper.LVBHTTPHelperListener {

    private static final String BASE_URL = "https://public-api.periscope.tv/v1";
    private static final String REGION_ENDPOINT = "/region";
    private static final String CREATE_ENDPOINT = "/broadcast/create";
    private static final String PUBLISH_ENDPOINT = "/broadcast/publish";
    private static final String STOP_ENDPOINT = "/broadcast/stop";
    private static final String DELETE_ENDPOINT = "/broadcast/delete";
    private static final String FIELD_PERISCOPE_EVENT = "periscope_event_field";

    public static final String KEY_RESERVED_PREFERENCE = "PERISCOPE_RESERVED_PREFERENCE";

    private static PeriscopeServiceManager mInstance = null;
    private static String TAG = Util.getLogTag(PeriscopeServiceManager.class);
    private PeriscopeAccount mAccount = null;
    private PeriscopeEventRequest mEventRequest = null;
    private LVBHTTPHelper mSocketHelper = null;

    private boolean mFeedStatistics = false;
    private boolean mLiveChatFeed = true;

    private String mRegion = null;
    private String mBroadcastId = null;
    private String mWatchUri = null;
    private String mRtmpUrl = null;
    private String mStreamKey = null;

    private int mStatsPollingTimeMs = CONSTANT_STATS_POLLING_TIME;
    private int mChatPollingTimeMs = CONSTANT_CHAT_POLLING_TIME;

    private boolean mWebSocketOpen = false;
    private boolean mWebSocketOpenPending = false;
    private boolean mBroadcastEnded = false;
    // Number of hearts receiving from service.
    private int mNumOfHeartMsgs = 0;
    // Number of Super hearts receiving from service.
    private int mNumOfSuperHeartMsgs = 0;
    // To track the latest Viewer count receiving from service.
    private int mTotalViewerCount = 0;

    public static synchronized PeriscopeServiceManager getInstance(Context context, String clientId, String clientSecret) {
        // This is the one shared instance. Every call overwrites its context, client ID and
        // secret, even when the instance already existed. After release the next call builds a new
        // instance with a new task thread.
        if (null == mInstance) {
            mInstance = new PeriscopeServiceManager(context, clientId);
        }
        mInstance.setContext(context);
        mInstance.setClientId(clientId);
        mInstance.setClientSecret(clientSecret);
        return mInstance;
    }

    private PeriscopeServiceManager(Context context, String clientId) {
        super(context, clientId, SERVICE_PERISCOPE);
        mAccount = PeriscopeAccount.getInstance(context, clientId);

        // Start threads to perform tasks
        mTaskHandlerThread = new TaskHandlerThread("LVB_Periscope_Task_Handler_Thread");
        mTaskHandlerThread.start();
        // prepareHandler needs the thread's looper, so it must come after start.
        mTaskHandlerThread.prepareHandler();

        // initialize the handler
        mAccount.initHandler(mTaskHandlerThread.getLooper());
    }

    private static synchronized void resetServiceInstance() {
        mInstance = null;
    }

    /**
     * Customized Task Handler that implements functionalities to perform various jobs
     */
    final class TaskHandler extends BaseTaskHandler {

        private TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (isCommonTask(msg)) {
                super.handleMessage(msg);
            } else {
                Log.d(TAG, "handleMessage is " + msg.what);
                final int nTaskKey = msg.what;
                if (nTaskKey != STATUS_STATISTICS) {
                    Log.i(TAG, "PeriscopeLiveTask doInBackground key: " + nTaskKey);
                }

                Bundle result = new Bundle();
                // Only the create task may run without a broadcast ID, because it is the task that
                // sets one. Any other task that runs after the ID was cleared by a delete or a new
                // create gets error 40007 and does not run.
                if ((nTaskKey == STATUS_CREATE_EVENT)
                        || (mBroadcastId != null)) {
                    if (nTaskKey != STATUS_CREATE_EVENT) {
                        // The result is filled before the task runs, so failure reports for these
                        // tasks also carry the watch URL.
                        result.putString("liveurl",
                                mWatchUri);
                    }

                    Bundle msgData = msg.getData();
                    // This is read before the try so the catch block can still drop failures from
                    // an older generation.
                    int generation = msgData.getInt("generation_field");

                    try {
                        String awsToken = mAccount.getAccessToken();
                        if (awsToken != null) {
                            switch (nTaskKey) {
                                case STATUS_CREATE_EVENT:
                                    processCreateBroadcastEvent(awsToken, msgData, result);
                                    break;
                                case STATUS_START_EVENT:
                                    processStartBroadcastEvent(awsToken, msgData, result);
                                    break;
                                case STATUS_END_EVENT:
                                    processEndBroadcastEvent(msgData, result);
                                    break;
                                case STATUS_STATISTICS:
                                    processStatisticsEvent(awsToken);
                                    break;
                                case STATUS_DELETE_EVENT:
                                    processDeleteBroadcastEvent(msgData, result);
                                    break;
                                case STATUS_LIVE_CHAT_FEED:
                                    processLiveChatFeedEvent(awsToken);
                                    break;
                                default:
                                    Log.d(TAG, " Unhandled Task ");
                                    break;
                            }
                        } else {
                            Log.d(TAG, "Something wrong with account");
                            // This goes into result before the throw so the failure report sent
                            // from the catch block carries this error type.
                            result.putInt("errortype",
                                    ERROR_INVALID_ACCOUNT);
                            throw new LVBCustomException("Invalid account");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Exception " + e);
                        // notify the listener about the failure
                        if ((null != mListener) && isSameGeneration(generation)) {
                            // All failures of a task reach the listener here as 30001, with
                            // whatever result holds so far. That includes a missing token and HTTP
                            // or JSON errors. They are reported only if the task belongs to the
                            // current generation.
                            mListener.onReceiveEventStatus(nTaskKey,
                                    ERROR, result);
                        }
                    }
                    // Clear the broadcast info after a delete attempt.
                    if (nTaskKey == STATUS_DELETE_EVENT) {
                        // This runs whether the delete succeeded or failed. Afterwards every task
                        // except create is refused with 40007 until a new broadcast is created.
                        resetInfo();
                    }
                } else {
                    Log.e(TAG, "BroadcastId is null.");
                    result.putInt("errortype",
                            ERROR_LIVE_BROADCAST_INVALID);
                    sendErrorStatus(msg.what, result);
                }
            }
        }
    }

    final class TaskHandlerThread extends BaseTaskHandlerThread {
        public TaskHandlerThread(String name) {
            super(name);
        }

        @Override
        public void prepareHandler() {
            mTaskHandler = new TaskHandler(this.getLooper());
        }
    }

    /**
     * @param context : An application context will be set to PeriscopeAccount account.
     */
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mAccount.setContext(mContext);
    }

    /**
     * @param clientId : An client Id will be set to PeriscopeAccount account.
     */

    @Override
    public void setClientId(String clientId) {
        super.setClientId(clientId);
        mAccount.setClientId(clientId);
    }

    /**
     * @param clientSecret : An client Secret will be set to PeriscopeAccount
     *        account.
     */

    public void setClientSecret(String clientSecret) {
        mAccount.setClientSecret(clientSecret);
    }

    /**
     * Setting of the listener
     *
     * @param listener : listener receiving the event status.
     */
    @Override
    public void setListener(ILVBManagerListener listener) {
        super.setListener(listener);
        mAccount.setListener(listener);
    }

    /**
     * Activity object of the calling Activity required
     * the result of selection of account to excute
     * correct code flow
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAccount.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public synchronized void reset() {
        mAccount.resetAccount();
        PeriscopeAccount.resetInstance();
        mBroadcastEnded = true;
        if (mWebSocketOpen) {
            mSocketHelper.webSocketClose();
            mWebSocketOpen = false;
        }
        mSocketHelper = null;
        // The account singleton is replaced, so its handler is bound again to the existing task
        // looper just below. The socket helper is dropped so the next statistics or chat task
        // builds a new one.
        mAccount = PeriscopeAccount.getInstance(mContext, mClientId);
        mAccount.setListener(mListener);
        // initialize the handler
        mAccount.initHandler(mTaskHandlerThread.getLooper());
    }

    /**
     * Performs initialization action
     */

    private void resetInfo() {
        Log.d(TAG, "reset");
        mBroadcastId = null;
        mRtmpUrl = null;
        mWatchUri = null;
        mRegion = null;
    }

    /**
     * This method retrives the user's region, creates a Periscope event and
     * notifies the listener with the result (success or failure) of this attempt
     * to create the broadcast.
     */
    private void processCreateBroadcastEvent(String awsToken, Bundle msgData, Bundle result)
            throws LVBCustomException, IOException, JSONException {
        // The previous broadcast is cleared first. If the region or create call then fails, no ID
        // is left, so later tasks are refused instead of acting on the old broadcast.
        resetInfo();

        int generation = msgData.getInt("generation_field");

        // Create HTTP request to get the user's region
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", mAccount.getTokenType()
                + " " + awsToken);
        headers.put("Content-Type",
                "application/json");
        String responseString = LVBHTTPHelper.httpGetRequest(BASE_URL + REGION_ENDPOINT, headers);

        // Parse to get region info
        if ((responseString != null) && (responseString.length() > 0)) {
            JSONObject jsonResponse = new JSONObject(responseString);
            mRegion = jsonResponse.getString("region");
        } else {
            throw new LVBCustomException("GETTING REGION INFO FAILED");
        }

        // Constructing the parameters as JSON object
        JSONObject params = new JSONObject();
        params.put("region", mRegion);
        // is_360 is true only for projection type "360", compared ignoring case. Any other value,
        // including an unset one, sends false. mEventRequest is set in createBroadcastEvent before
        // this task is queued.
        if ("360"
                .equalsIgnoreCase(mEventRequest.getProjectionType())) {
            params.put("is_360", true);
        } else {
            params.put("is_360", false);
        }

        // Create HTTP request to create a broadcast
        headers = new HashMap<>();
        headers.put("Authorization", mAccount.getTokenType()
                + " " + awsToken);
        headers.put("Content-Type",
                "application/json");
        responseString = LVBHTTPHelper.httpPostRequest(BASE_URL + CREATE_ENDPOINT,
                params.toString(), headers);

        // Parse to get broadcast info
        if ((responseString != null) && (responseString.length() > 0)) {
            JSONObject jsonResponse = new JSONObject(responseString);

            // Get watch URI
            mWatchUri = jsonResponse.getString("share_url");
            Log.d(TAG, "mWatchUri = " + mWatchUri);

            // Get broadcast ID
            String broadcast = jsonResponse.getString("broadcast");
            JSONObject jsonBroadcast = new JSONObject(broadcast);
            mBroadcastId = jsonBroadcast.getString("id");

            // Get streaming info
            String encoderString = jsonResponse.getString("encoder");
            JSONObject jsonEncoder = new JSONObject(encoderString);
            String rtmpUrl = jsonEncoder.getString("rtmp_url");
            mStreamKey = jsonEncoder.getString("stream_key");
            mRtmpUrl = rtmpUrl + "/" + mStreamKey;

            result.putString("liveurl", mWatchUri);
            result.putString("ingestionurl", mRtmpUrl);

            if ((null != mListener) && isSameGeneration(generation)) {
                mListener.onReceiveEventStatus(STATUS_CREATE_EVENT,
                        SUCCESS, result);
            }
        } else {
            Log.d(TAG, "Create Broadcast failed");
            throw new LVBCustomException("Create Broadcast failed");
        }
    }

    /**
     * This method publishes a Periscope broadcast, starts the periscope
     * connection and notifies the listener with the result (success or
     * failure) of this attempt to start the broadcast.
     */
    private void processStartBroadcastEvent(String awsToken, Bundle msgData, Bundle result)
            throws LVBCustomException, IOException, JSONException {

        int generation = msgData.getInt("generation_field");

        // Constructing the parameters as JSON object
        JSONObject params = new JSONObject();
        params.put("broadcast_id", mBroadcastId);
        params.put("title",
                mEventRequest.getBroadcastTitle());
        params.put("should_not_tweet", true);

        // Create HTTP request to publish the broadcast
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", mAccount.getTokenType()
                + " " + awsToken);
        headers.put("Content-Type",
                "application/json");
        String responseString = LVBHTTPHelper.httpPostRequest(BASE_URL + PUBLISH_ENDPOINT,
                params.toString(), headers);
        // Parse to get broadcast is active
        if ((responseString != null) && (responseString.length() > 0)) {
            JSONObject jsonResponse = new JSONObject(responseString);
            String broadcast = jsonResponse.getString("broadcast");
            JSONObject jsonBroadcast = new JSONObject(broadcast);
            String state = jsonBroadcast.getString("state");

            // check if broadcast has successfully started or not
            if (state.equals("started")) {
                Log.d(TAG, "Broadcast success");
            }

            // The state check above only logs, so any non-empty reply that parses counts as
            // success. The polling tasks carry the current generation so their results can be
            // matched to this broadcast.
            Bundle data = new Bundle();
            data.putInt("generation_field", generation);
            // Schedule get live stats
            if (mFeedStatistics) {
                composeAndInitiateTask(
                        STATUS_STATISTICS,
                        mStatsPollingTimeMs, data);
            }
            // Schedule comment list
            if (mLiveChatFeed) {
                composeAndInitiateTask(
                        STATUS_LIVE_CHAT_FEED,
                        mChatPollingTimeMs, data);
            }
            // notify the listener
            mBroadcastEnded = false;
            // mBroadcastEnded is cleared just above, so from now on a socket close or failure
            // leads to a reconnect.
            if ((null != mListener) && isSameGeneration(generation)) {
                mListener.onReceiveEventStatus(
                        STATUS_START_EVENT,
                        SUCCESS, result);
            }
        } else {
            Log.d(TAG, "publishing failed");
            throw new LVBCustomException("publishing failed");
        }
    }

    /**
     * This method opens the web socket connection to receive live
     * statistics of the broadcast.
     */
    private void processStatisticsEvent(String awsToken) throws LVBCustomException, IOException, JSONException {
        // The statistics and chat tasks share this one socket and these two flags. Whichever task
        // runs first opens the connection, and the other then finds it open or pending and does
        // nothing. Setting the pending flag right after start stops a second task that runs before
        // onOpen from opening another connection.
        if (!mWebSocketOpen && !mWebSocketOpenPending) {
            if (null == mSocketHelper) {
                // Establishing socket connection to get live statistics about
                // the broadcast
                mSocketHelper = new LVBHTTPHelper();
            }
            mSocketHelper.start("wss://api-ws.pscp.tv/v1/chat/connect?broadcast_id=" + mBroadcastId,
                    mAccount.getTokenType() + " " + awsToken, this);
            mWebSocketOpenPending = true;
        }

    }

    /**
     * This method start live chat feed for a broadcast
     *
     * @param awsToken
     */
    private void processLiveChatFeedEvent(String awsToken) throws LVBCustomException, IOException, JSONException {
        if (!mWebSocketOpen && !mWebSocketOpenPending) {
            if (null == mSocketHelper) {
                // Establishing socket connection to get live chat
                // feed of the broadcast
                mSocketHelper = new LVBHTTPHelper();
            }
            mSocketHelper.start("wss://api-ws.pscp.tv/v1/chat/connect?broadcast_id=" + mBroadcastId,
                    mAccount.getTokenType() + " " + awsToken, this);
            mWebSocketOpenPending = true;
        }
    }

    /**
     * This method end a Periscope broadcast, close websocket
     * and notifies the listener with the result (success or failure) of this attempt
     * to end the broadcast.
     */
    private void processEndBroadcastEvent(Bundle msgData, Bundle result) throws IOException,
            JSONException {
        // This is set before the socket is closed and before the stop request is sent. onClose and
        // onFailure call checkAndRestartWebSocket, and this flag keeps them from reconnecting for
        // a broadcast that is ending.
        mBroadcastEnded = true;
        if (mWebSocketOpen) {
            mSocketHelper.webSocketClose();
        }
        // Clear any scheduled messages for start broadcast.
        mTaskHandlerThread.getHandler().removeMessages(STATUS_START_EVENT);
        // Clear any scheduled messages for get live statistics.
        mTaskHandlerThread.getHandler().removeMessages(STATUS_STATISTICS);
        // Clear any scheduled messages for live chat feed.
        mTaskHandlerThread.getHandler().removeMessages(STATUS_LIVE_CHAT_FEED);
        // Retrieving the event generation to check
        // the validity of the event.
        int generation = msgData.getInt("generation_field");

        // Constructing the parameters as JSON object
        JSONObject params = new JSONObject();
        params.put("broadcast_id", mBroadcastId);

        // Create HTTP request to stop the broadcast
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", mAccount.getTokenType()
                + " " + mAccount.getAccessToken());
        headers.put("Content-Type",
                "application/json");
        String responseString = LVBHTTPHelper.httpPostRequest(BASE_URL + STOP_ENDPOINT,
                params.toString(), headers);

        // Check response context
        if ((responseString != null) && (responseString.length() > 0)) {
            // Clear the cached event data only when stop is success
            PeriscopeEventData.clearLastEventDataFromPreference(mContext);
            // Notify the listener
            if ((null != mListener) && isSameGeneration(generation)) {
                mListener.onReceiveEventStatus(
                        STATUS_END_EVENT,
                        SUCCESS, result);
            }
        } else {
            // Notify the listener
            if ((null != mListener) && isSameGeneration(generation)) {
                mListener.onReceiveEventStatus(
                        STATUS_END_EVENT,
                        ERROR, result);
            }
        }
    }

    /**
     * This method deletes a Periscope broadcast and notifies the listener with
     * the result (success or failure) of the deletion.
     */
    private void processDeleteBroadcastEvent(Bundle msgData, Bundle result) throws IOException,
            JSONException {
        int generation = msgData.getInt("generation_field");
        // Constructing the parameters as JSON object
        JSONObject params = new JSONObject();
        params.put("broadcast_id", mBroadcastId);

        // Create HTTP request to delete the broadcast
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", mAccount.getTokenType()
                + " " + mAccount.getAccessToken());
        headers.put("Content-Type",
                "application/json");
        String responseString = LVBHTTPHelper.httpPostRequest(BASE_URL + DELETE_ENDPOINT,
                params.toString(), headers);
        // Check response context
        if ((responseString != null) && (responseString.length() > 0)) {
            // Delete the last event only when event termination is success
            PeriscopeEventData.clearLastEventDataFromPreference(mContext);
            if ((null != mListener) && isSameGeneration(generation)) {
                mListener.onReceiveEventStatus(
                        STATUS_DELETE_EVENT,
                        SUCCESS, result);
            }
        } else {
            // Notify the listener
            if ((null != mListener) && isSameGeneration(generation)) {
                mListener.onReceiveEventStatus(
                        STATUS_DELETE_EVENT,
                        ERROR, result);
            }
        }
    }

    @Override
    public void createBroadcastEvent(final Map<Integer, Object> map) {
        Log.d(TAG, "createBroadcastEvent");
        mEventRequest = new PeriscopeEventRequest();
        // By default, event name is account name + "'s live event ".
        mEventRequest.setBroadcastTitle(mAccount.getAccountName() + "'s live event ");
        if (map != null) {
            // Key 60001 replaces the default title and key 60006 sets the projection type, and all
            // other keys are ignored. Values are cast to String, so a value of another type throws
            // ClassCastException on the caller's thread.
            for (Map.Entry<Integer, Object> entry : map.entrySet()) {
                switch (entry.getKey()) {
                    case PARAM_BROADCAST_TITLE:
                        mEventRequest.setBroadcastTitle((String) entry.getValue());
                        break;
                    case PARAM_PROJECTION_TYPE:
                        mEventRequest.setProjectionType((String) entry.getValue());
                        break;
                    default:
                        break;
                }
            }
        }

        Bundle data = new Bundle();
        // Adding the generation to compare before
        // sending the event receiver.
        mGeneration++;
        // mGeneration is raised just above. Results of tasks queued for an earlier broadcast then
        // fail isSameGeneration and are not reported.
        data.putSerializable(FIELD_PERISCOPE_EVENT, mEventRequest);
        composeAndInitiateTask(STATUS_CREATE_EVENT,
                0L, data);
    }

    @Override
    public void updateBroadcastEvent(final Map<Integer, Object> map) {
        // This manager accepts no updates, so every update request only reports an
        // unsupported-operation error for its task.
        sendUnsupportedOperationError(STATUS_UPDATE_EVENT);
        Log.d(TAG, "cannot support the param");
    }

    @Override
    public void updateBroadcastEvent(final int field, final String param) {
        sendUnsupportedOperationError(Util.getTaskForSetParam(field));
        Log.d(TAG, "cannot support the param");
    }

    @Override
    public void getInfoAsync(int field, Map<Integer, Object> map) {
    }

    @Override
    public void startBroadcastEvent() {
        Log.d(TAG, "startBroadcastEvent");
        if (isPreConditionSuccess(STATUS_START_EVENT)) {
            composeAndInitiateTask(STATUS_START_EVENT, 0);
        }
    }

    @Override
    public void stopBroadcastEvent() {
        Log.d(TAG, "stopBroadcastEvent");
        if (isPreConditionSuccess(STATUS_END_EVENT)) {
            composeAndInitiateTask(STATUS_END_EVENT,
                    0);
        }
    }

    @Override
    public void deleteBroadcastEvent() {
        Log.d(TAG, "deleteBroadcastEvent");
        if (isPreConditionSuccess(STATUS_DELETE_EVENT)) {
            composeAndInitiateTask(STATUS_DELETE_EVENT,
                    0);
        }
    }

    /**
     * Send Error Status when operation is performed without BroadcastId.
     *
     * @param task operation which was requested.
     */
    private boolean isPreConditionSuccess(int task) {
        // This check runs on the caller's thread when the task is queued. The handler checks the
        // ID again when the task runs, because a delete or a new create may clear it in between.
        if (mBroadcastId == null) {
            Log.e(TAG, "Can't perform operation without BroadcastId");
            Bundle result = new Bundle();
            result.putInt("errortype",
                    ERROR_LIVE_BROADCAST_INVALID);
            sendErrorStatus(task, result);
            return false;
        }
        return true;
    }

    @Override
    public List<String> getAccounts() {
        Log.v(TAG, "getAccounts");
        return mAccount.getAccounts();
    }

    @Override
    public void receiveEventStatistics(boolean is, int timeMs) {
        Log.d(TAG, "receiveEventStatistics " + is + " pollingInterval " + timeMs);
        // Setting the polling interval
        mStatsPollingTimeMs = timeMs;
        // The interval is stored even when the flag does not change. Turning the feed on queues
        // the statistics task to run after one interval, and turning it off only removes queued
        // ones.
        if (mFeedStatistics != is) {
            mFeedStatistics = is;
            if (mFeedStatistics) {
                // Start the task to get live statistics.
                composeAndInitiateTask(
                        STATUS_STATISTICS,
                        mStatsPollingTimeMs);
            } else if (mTaskHandlerThread != null) {
                // Clear any scheduled messages for get live statistics.
                mTaskHandlerThread.getHandler().removeMessages(
                        STATUS_STATISTICS);
            }
        }
    }

    @Override
    public void receiveLiveChatFeed(boolean is, int timeMs) {
        Log.d(TAG, "receiveLiveChatFeed " + is + " pollingInterval " + timeMs);
        // Setting the polling interval
        mChatPollingTimeMs = timeMs;
        // The chat interval and flag follow the same rules as the statistics feed.
        if (mLiveChatFeed != is) {
            mLiveChatFeed = is;
            if (mLiveChatFeed) {
                // Start the task to retrieve live chat feed
                composeAndInitiateTask(
                        STATUS_LIVE_CHAT_FEED,
                        mChatPollingTimeMs);
            } else if (mTaskHandlerThread != null) {
                // Clear any scheduled messages for live chat feed.
                mTaskHandlerThread.getHandler().removeMessages(
                        STATUS_LIVE_CHAT_FEED);
            }
        }
    }

    @Override
    public void selectAccount(String accountName, Activity activity) {
        Log.d(TAG, "selectAccount with accountName " + accountName + " context " + activity);
        // A null name opens the account chooser and discards the cached last broadcast, so a newly
        // signed-in account does not reuse it. If no activity can handle the chooser, the error is
        // only logged. A name equal to the current one, ignoring case, changes nothing.
        if (null == accountName) {
            PeriscopeEventData.clearLastEventDataFromPreference(mContext);
            try {
                // user chooses an account and signs in, so the last broadcast reference
                // should be discarded.
                mAccount.chooseAccount(activity);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Activity not found or disabled " + e);
            }
        } else if (!accountName.equalsIgnoreCase(mAccount.getAccountName())) {
            // User changed the account, remove any cached data from
            // the last account.
            PeriscopeEventData.clearLastEventDataFromPreference(mContext);
            mAccount.resetAccount();
            mAccount.setAccount(accountName, true);
        }
    }

    @Override
    public String getSelectedAccount() {
        return mAccount.getAccountName();
    }

    /**
     * This method needs to be called just to release any resources when the
     * application is terminating.
     */
    @Override
    public void release() {
        Log.d(TAG, "release");
        // release all the tasks
        mTaskHandlerThread.getHandler().removeCallbacksAndMessages(null);
        // Keep the socket callbacks from reconnecting, and close an open socket.
        mBroadcastEnded = true;
        if (mWebSocketOpen) {
            mSocketHelper.webSocketClose();
        }
        // All queued tasks are removed before the thread quits, so none runs against the released
        // instance. Clearing the listener and both singletons means the next getInstance builds a
        // new manager and account.
        mTaskHandlerThread.quitSafely();

        // reset the listener
        this.mListener = null;

        // release the singletons
        PeriscopeAccount.resetInstance();
        resetServiceInstance();

        Log.d(TAG, "release completed");
    }

    /**
     * Method defined in LVBHTTPHelper.LVBHTTPHelperListener. It will be called,
     * if web socket connection is established successfully.
     */
    @Override
    public void onOpen(String s) {
        mWebSocketOpen = true;
        mWebSocketOpenPending = false;
        // even though startStatistics request came before open completed
        if (mBroadcastEnded) {
            // Reached when the end task ran while the connection was still pending.
            // processEndBroadcastEvent only closes a socket that is already open, so this late
            // open is closed here.
            mSocketHelper.webSocketClose();
            mWebSocketOpen = false;
            mWebSocketOpenPending = false;
        }
    }

    /**
     * Method defined in LVBHTTPHelper.LVBHTTPHelperListener. It will be called,
     * if web socket connection is closed.So, re-establish web-socket
     * connection. Re-establishing becomes useless, if broadcast is stopping.
     */
    @Override
    public void onClose(String s) {
        // Both flags are cleared before checkAndRestartWebSocket so the guard in
        // processStatisticsEvent and processLiveChatFeedEvent lets a new connection start. When
        // both feeds are on, only the first call starts one, and the second sees the pending flag.
        mWebSocketOpen = false;
        mWebSocketOpenPending = false;
        checkAndRestartWebSocket();
    }

    /**
     * Periscope event status.
     * Receives the peri-scope event and process the request.
     */
    @Override
    public void onMessage(String data) {
        Bundle dataBundle = new Bundle();
        try {
            JSONObject jsonResponse = new JSONObject(data);
            // Get type of action
            String type = jsonResponse.getString("type");
            // Events are told apart by their "type" field, and unknown types are ignored. A
            // message that fails to parse is only printed and dropped. The viewer count replaces
            // the stored total, while heart and super heart counts grow by one per message and are
            // not cleared by resetInfo. Statistics go out only while the statistics feed is on,
            // and chat only while the chat feed is on. Neither is filtered by generation.
            if (type.compareTo("viewer_count") == 0) {
                mTotalViewerCount = jsonResponse.getInt("total");
                dataBundle.putString("viewcount",
                        Integer.toString(mTotalViewerCount));
                if (mFeedStatistics && (null != mListener)) {
                    mListener.onReceiveEventStatus(
                            STATUS_STATISTICS,
                            SUCCESS, dataBundle);
                }
            } else if (type.compareTo("heart") == 0) {
                mNumOfHeartMsgs++;
                dataBundle.putString("lovecount",
                        Integer.toString(mNumOfHeartMsgs));
                if (mFeedStatistics && (null != mListener)) {
                    mListener.onReceiveEventStatus(
                            STATUS_STATISTICS,
                            SUCCESS, dataBundle);
                }
            } else if (type.compareTo("super_heart") == 0) {
                mNumOfSuperHeartMsgs++;
                dataBundle.putString("superheart",
                        Integer.toString(mNumOfSuperHeartMsgs));
                if (mFeedStatistics && (null != mListener)) {
                    mListener.onReceiveEventStatus(
                            STATUS_STATISTICS,
                            SUCCESS, dataBundle);
                }
            } else if (type.compareTo("chat") == 0) {
                // Each chat event becomes a list holding one message. Only the first profile image
                // URL is used, and an empty array throws JSONException, which drops the message.
                // The publish time is always "0".
                ChatMessageList chatMessageList = new ChatMessageList();
                ChatMessage chatMessage = new ChatMessage();

                // Getting chat message id
                chatMessage.setId(jsonResponse.getString("id"));

                // Getting display name
                chatMessage.setProfileName(jsonResponse.getJSONObject(
                        "user").getString(
                        "display_name"));

                // Current we are not given published time
                chatMessage.setPublishTime("0");

                // Getting profile image url
                chatMessage.setProfileImgUrl(jsonResponse.getJSONObject(
                        "user").getJSONArray(
                        "profile_image_urls").getJSONObject(0).getString(
                        "url"));

                // Getting text message
                chatMessage.setTextMessage(jsonResponse.getString("text"));

                // Adding message to the list.
                chatMessageList.addChatMessage(chatMessage);

                // Notify the client with new message.
                if (mLiveChatFeed && (null != mListener)) {
                    mListener.onReceiveChatMessages(chatMessageList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method defined in LVBHTTPHelper.LVBHTTPHelperListener. It will be called
     * if a web socket connection is failed. So, re-establish web-socket
     * connection. Re-establishing becomes useless, if broadcast is stopping.
     */
    @Override
    public void onFailure(String message) {
        // As in onClose, a failed connection is retried unless the broadcast has ended. With both
        // feeds off, nothing reconnects.
        mWebSocketOpen = false;
        mWebSocketOpenPending = false;
        checkAndRestartWebSocket();
    }

    /**
     * This method will check for any websocket connection failure.
     * If connection fails, then it re-stablishes web-connection.
     */
    private void checkAndRestartWebSocket() {
        if (!mBroadcastEnded) {
            if (mFeedStatistics) {
                try {
                    // Process the event.
                    processStatisticsEvent(mAccount.getAccessToken());
                } catch (LVBCustomException e) {
                    Log.e(TAG, "LVBCustomException occurred while processStatisticsEvent " + e);
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException occurred while processStatisticsEvent " + e);
                } catch (IOException e) {
                    Log.e(TAG, "IOException occurred while processStatisticsEvent " + e);
                }
            }
            if (mLiveChatFeed) {
                try {
                    // Process the event.
                    processLiveChatFeedEvent(mAccount.getAccessToken());
                } catch (LVBCustomException e) {
                    Log.e(TAG, "LVBCustomException occurred while processLiveChatFeedEvent " + e);
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException occurred while processLiveChatFeedEvent " + e);
                } catch (IOException e) {
                    Log.e(TAG, "IOException occurred while processLiveChatFeedEvent " + e);
                }
            }
        }
    }
}
