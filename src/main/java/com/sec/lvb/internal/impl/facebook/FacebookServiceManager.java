/*
 * Creates and runs a live-video broadcast through the Facebook Graph API. Each public call checks
 * its inputs, packs them into a Bundle and queues a numbered task with composeAndInitiateTask.
 * TaskHandler.handleMessage runs these tasks on a dedicated handler thread: it gets the user
 * access token (and the page token when the account is a page), calls one process method that
 * sends blocking Graph requests, and reports the result to the listener. The broadcast id,
 * ingestion URL and watch URL are shared fields filled by the create task, so update, start, stop,
 * delete and the setters are rejected until a create has succeeded. Once a broadcast has started,
 * the statistics and chat polls queue themselves again after each run.
 */
package com.sec.lvb.internal.impl.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.sec.lvb.internal.LVBCustomException;
import com.sec.lvb.internal.LVBManagerBase;
import com.sec.lvb.internal.Util;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.model.ChatMessage;
import com.sec.lvb.manager.model.ChatMessageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance per process is kept in mInstance. All Graph traffic runs on
 * mTaskHandlerThread, which it shares with the FacebookAccount handler, so the account and
 * broadcast tasks run one after another and never overlap.
 */
public final class FacebookServiceManager extends LVBManagerBase
{
    /**
     * The enum names, read through toString(), are sent as the "value" field of the privacy JSON.
     * getPrivacy produces EVERYONE, ALL_FRIENDS or SELF, and a friends-list parameter forces
     * CUSTOM.
     */
    private enum PRIVACY_STATUS {
        EVERYONE,
        ALL_FRIENDS,
        FRIENDS_OF_FRIENDS,
        CUSTOM,
        SELF
    }

    private static String TAG = Util.getLogTag(FacebookServiceManager.class);

    /**
     * Used as the owner node when the current account is neither a page nor a group, giving the
     * path "/me/live_videos" for creation.
     */
    private static final String GRAPH_NODE_USER = "/me";
    /**
     * Appended to the owner node (page id, group id or /me) to POST a new live video.
     */
    private static final String GRAPH_EDGE_LIVE_VIDEO = "/live_videos";
    /**
     * Appended to "/" plus the broadcast id to page through viewer comments during chat polling.
     */
    private static final String GRAPH_EDGE_LIVE_VIDEO_COMMENTS = "/comments";
    /**
     * Keys for the Bundle that carries a request from the calling thread to the handler thread.
     * They are only read inside the process methods.
     */
    private static final String FIELD_FACEBOOK_EVENT = "facebook_event_field";
    private static final String FIELD_FACEBOOK_TITLE = "facebook_title_field";
    private static final String FIELD_FACEBOOK_DESCRIPTION = "facebook_description_field";
    private static final String FIELD_FACEBOOK_PRIVACY = "facebook_privacy_field";
    private static final String FIELD_FACEBOOK_CUSTOM_PRIVACY_LIST = "facebook_custom_privacy_list_field";
    /**
     * setCDNFormat removes the last character of the format and compares what is left with this
     * value. For example "1080p" becomes 1080 and is accepted, while "1440p" becomes 1440 and is
     * rejected as an invalid value.
     */
    private static final int MAX_RESOLUTION_SUPPORTED = 1080;
    /**
     * Passed as the delay argument when startBroadcastEvent queues the start task, the same slot
     * the polling intervals use, so the LIVE_NOW request goes out this many milliseconds after the
     * call.
     */
    private static final int START_CHECK_TIME_DELAY = 5000;
    protected static final String KEY_RESERVED_PREFERENCE = "FACEBOOK_RESERVED_PREFERENCE";
    /**
     * Created on the first getInstance call and cleared by resetServiceInstance during release.
     * Both run under the class lock, so a release and a get cannot interleave.
     */
    private static FacebookServiceManager mInstance = null;

    /**
     * Id of the live video in use. It is set by the create task and read by isPreConditionSuccess
     * and handleMessage to refuse broadcast work while it is null. resetInfo clears it at the
     * start of every create and after every delete task.
     */
    private String mBroadcastId;

    /**
     * RTMP ingestion address, taken from the "stream_url" field of the read-back request or
     * restored from the saved event.
     */
    private String mRtmpUrl;

    /**
     * Permalink of the live video. handleMessage copies it into the result bundle of every task
     * except create, under the key "liveurl".
     */
    private String mWatchUri;

    /**
     * False until receiveEventStatistics enables it. The statistics task delivers results and
     * queues its next run only while this flag is true.
     */
    private boolean mFeedStatistics;

    /**
     * Starts as true, so a successful start begins chat polling unless receiveLiveChatFeed has
     * turned it off.
     */
    private boolean mLiveChatFeed = true;

    /**
     * Ids of comments already delivered to the listener, so comments that show up again when a
     * page is re-read are not sent twice. It is replaced with an empty list by each
     * createBroadcastEvent call.
     */
    private List<String> mCommentsReadList;

    /**
     * Maps a commenter's user id to a profile picture URL, so each user's picture is requested at
     * most once per event unless the lookup fails.
     */
    private Map<String, String> mCommentUserThumbnailMap;

    /**
     * Replaced with a fresh instance by reset(), so do not keep references to the old value.
     */
    private FacebookAccount mAccountInstance;

    /**
     * In-memory copy of the event saved in preferences. The create task reuses it instead of
     * creating a new video while its status is still UNPUBLISHED or LIVE_NOW. The update and
     * setter tasks change it and save it again after a successful request.
     */
    private FacebookEventData mLastEvent;

    /**
     * Sent as the Graph "limit" parameter, so each chat poll asks for at most five comments.
     */
    private static String COMMENTS_FEED_LIMIT = "5";

    /**
     * Cursor sent as "after" on the next chat poll. Null means no cursor yet, so the first page is
     * fetched. An empty string makes the poll skip the request but still queue itself again.
     */
    private String mNextCommentsPage;

    /**
     * Cursor taken from the "previous" paging link. It is copied into mNextCommentsPage when a
     * poll returns no comments.
     */
    private String mPrevCommentsPage;

    /**
     * Delay before each queued statistics run. receiveEventStatistics overwrites it, and the new
     * value takes effect at the next reschedule.
     */
    private int mStatsPollingTimeMs = CONSTANT_STATS_POLLING_TIME;

    /**
     * Delay before each queued chat run, overwritten by receiveLiveChatFeed.
     */
    private int mChatPollingTimeMs = CONSTANT_CHAT_POLLING_TIME;

    /**
     * The thread must be started before prepareHandler, because the TaskHandler is built on the
     * thread's looper. The account handler is then bound to the same looper, so account callbacks
     * and broadcast tasks run one at a time on one thread.
     */
    private FacebookServiceManager(Context context, String apiKey) {
        super(context, apiKey, SERVICE_FACEBOOK);
        mAccountInstance = FacebookAccount.getInstance(context, apiKey);
        mTaskHandlerThread = new TaskHandlerThread("LVB_Facebook_Task_Handler_Thread");
        mTaskHandlerThread.start();
        mTaskHandlerThread.prepareHandler();
        mAccountInstance.initHandler(mTaskHandlerThread.getLooper());
    }

    /**
     * The first call builds the instance. Every call, including later ones, replaces the context
     * and client id, so the most recent caller's values are used for all following work, both here
     * and in the account object.
     */
    public static synchronized FacebookServiceManager getInstance(Context context, String apiKey) {
        if (mInstance == null) {
            mInstance = new FacebookServiceManager(context, apiKey);
        }
        mInstance.setContext(context);
        mInstance.setClientId(apiKey);
        return mInstance;
    }

    /**
     * Forwards the context to the account object so both use the same one.
     */
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mAccountInstance.setContext(context);
    }

    @Override
    public void setClientId(String apiKey) {
        super.setClientId(apiKey);
        mAccountInstance.setClientId(apiKey);
    }

    /**
     * The listener is set on the account object too. reset() sets it again on the new account
     * object because that object does not inherit it.
     */
    @Override
    public void setListener(ILVBManagerListener listener) {
        super.setListener(listener);
        mAccountInstance.setListener(listener);
    }

    /**
     * No broadcast id is required here, because this task is what creates it. The title defaults
     * to the account name followed by "'s live event " and is replaced only when a title parameter
     * is present. For example, {TITLE:"Trip", PRIVACY:"public"} yields the title "Trip" and the
     * privacy EVERYONE.
     */
    @Override
    public void createBroadcastEvent(Map<Integer, Object> paramList) {
        FacebookEventRequest eventRequest = new FacebookEventRequest();
        String customPrivacyList = null;
        eventRequest.setBroadcastTitle(mAccountInstance.getAccountName() + "'s live event ");

        // A null map leaves every default in place and still queues a create task.
        if(paramList != null) {
            for (Map.Entry<Integer, Object> param : paramList.entrySet()) {
                int key = param.getKey();
                switch (key) {
                    case PARAM_BROADCAST_TITLE:
                        eventRequest.setBroadcastTitle((String) param.getValue());
                        break;
                    case PARAM_BROADCAST_DESCRIPTION:
                        eventRequest.setBroadcastDescription((String) param.getValue());
                        break;
                    // When both a privacy entry and a friends-list entry are present, the one the
                    // map returns last sets the privacy status, but the allow list built from the
                    // friends list is still sent.
                    case PARAM_PRIVACY:
                        eventRequest.setPrivacyStatus(getPrivacy((String) param.getValue()));
                        break;
                    case PARAM_PROJECTION_TYPE:
                        eventRequest.setProjectionType((String) param.getValue());
                        break;
                    case PARAM_CDN_FORMAT:
                        eventRequest.setCdn((String) param.getValue());
                        break;
                    // Choosing friends forces CUSTOM privacy and turns the friend names into a
                    // comma-separated id list that goes into the privacy JSON as "allow".
                    case PARAM_FACEBOOK_FRIENDS_LIST:
                        eventRequest.setPrivacyStatus(PRIVACY_STATUS.CUSTOM.toString());
                        customPrivacyList = getFriendsListIds((ArrayList<String>) param.getValue());
                        break;
                    default:
                        Log.d(TAG, "Parameter not supported " + key);
                        break;
                }
            }
        }
        // Clears the read list, the picture cache and both cursors, so chat polling for the new
        // event starts from its first page with nothing filtered out.
        resetAndInitializeCommentsVariables();
        Bundle data = new Bundle();
        // Incremented before queuing. Handler callbacks pass the generation read from the task
        // data to isSameGeneration before notifying the listener.
        mGeneration++;
        data.putSerializable(FIELD_FACEBOOK_EVENT, eventRequest);
        data.putString(FIELD_FACEBOOK_CUSTOM_PRIVACY_LIST, customPrivacyList);
        composeAndInitiateTask(STATUS_CREATE_EVENT, 0, data);
    }

    /**
     * Needs an existing broadcast id. Only the title, description and privacy (including a friends
     * list) are forwarded, and a field that is absent from the map is not sent to the Graph API.
     */
    @Override
    public void updateBroadcastEvent(Map<Integer, Object> paramList) {
        if (isPreConditionSuccess(STATUS_UPDATE_EVENT)) {
            Bundle data = new Bundle();
            String privacyValue = null;
            if(paramList != null) {
                for (Map.Entry<Integer, Object> param : paramList.entrySet()) {
                    int key = param.getKey();
                    switch (key) {
                        case PARAM_BROADCAST_TITLE:
                            data.putString(FIELD_FACEBOOK_TITLE, (String) param.getValue());
                            break;
                        case PARAM_BROADCAST_DESCRIPTION:
                            data.putString(FIELD_FACEBOOK_DESCRIPTION, (String) param.getValue());
                            break;
                        case PARAM_PRIVACY:
                            privacyValue = getPrivacy((String) param.getValue());
                            data.putString(FIELD_FACEBOOK_PRIVACY, privacyValue);
                            break;
                        // Like create, a friends list means CUSTOM privacy with an "allow" id
                        // list. If PARAM_PRIVACY also appears, whichever entry comes later in the
                        // map sets FIELD_FACEBOOK_PRIVACY.
                        case PARAM_FACEBOOK_FRIENDS_LIST:
                            data.putString(FIELD_FACEBOOK_PRIVACY, PRIVACY_STATUS.CUSTOM.toString());
                            data.putString(FIELD_FACEBOOK_CUSTOM_PRIVACY_LIST, getFriendsListIds((ArrayList<String>) param.getValue()));
                            break;
                        default:
                            Log.d(TAG, "Parameter not supported " + key);
                            break;
                    }
                }
            }
            // The task is queued even when nothing was put in the bundle. In that case an empty
            // POST is sent to the broadcast node.
            composeAndInitiateTask(STATUS_UPDATE_EVENT, 0, data);
        }
    }

    /**
     * The start time is given to the listener when the call is made, not when the request
     * completes, and only after the broadcast-id check passes.
     */
    @Override
    public void startBroadcastEvent() {
        Log.d(TAG, "startEvent broadcastId = " + mBroadcastId);
        if (isPreConditionSuccess(STATUS_START_EVENT)) {
            if (mListener != null) {
                mListener.setStartBroadCastEventTimeMS(System.currentTimeMillis());
            } else {
                Log.w(TAG, "Found no listener");
            }
            composeAndInitiateTask(STATUS_START_EVENT, START_CHECK_TIME_DELAY);
        }
    }

    /**
     * Queues the end task immediately. That task also cancels any pending start, statistics and
     * chat messages.
     */
    @Override
    public void stopBroadcastEvent() {
        Log.d(TAG, "stopEvent broadcastId = " + mBroadcastId);
        if (isPreConditionSuccess(STATUS_END_EVENT)) {
            composeAndInitiateTask(STATUS_END_EVENT, 0);
        }
    }

    /**
     * handleMessage clears the broadcast id and URLs after this task whether or not the DELETE
     * succeeds.
     */
    @Override
    public void deleteBroadcastEvent() {
        Log.d(TAG, "deleteEvent broadcastId = " + mBroadcastId);
        if (isPreConditionSuccess(STATUS_DELETE_EVENT)) {
            composeAndInitiateTask(STATUS_DELETE_EVENT, 0);
        }
    }

    /**
     * These lookups need no broadcast. They queue tasks that refresh permissions and then ask the
     * account object for its lists. Any other info value does nothing.
     */
    @Override
    public void getInfoAsync(int info, Map<Integer, Object> paramList) {
        Log.d(TAG, "getInfoAsync for " + info);
        switch (info) {
            case PARAM_FACEBOOK_PAGES:
                composeAndInitiateTask(STATUS_GET_FACEBOOK_PAGES, 0);
                break;
            case PARAM_FACEBOOK_GROUPS:
                composeAndInitiateTask(STATUS_GET_FACEBOOK_GROUPS, 0);
                break;
            case PARAM_FACEBOOK_FRIENDS_LIST:
                composeAndInitiateTask(STATUS_GET_FACEBOOK_FRIENDS_LIST, 0);
                break;
        }
    }

    /**
     * The list comes straight from the account object.
     */
    @Override
    public List<String> getAccounts() {
        Log.v(TAG, "getAccounts");
        return mAccountInstance.getAccounts();
    }

    @Override
    public String getSelectedAccount() {
        return mAccountInstance.getAccountName();
    }

    /**
     * Passes login results through to the account object, which handles the sign-in flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mAccountInstance.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Single-field variant. Each supported key goes to its own task and status code rather than
     * STATUS_UPDATE_EVENT. An unsupported key reports an unsupported-operation error under the
     * task that Util.getTaskForSetParam maps it to.
     */
    @Override
    public void updateBroadcastEvent(int key, String value) {
        switch (key) {
            case PARAM_BROADCAST_TITLE:
                setBroadcastTitle(value);
                break;
            case PARAM_BROADCAST_DESCRIPTION:
                setBroadcastDescription(value);
                break;
            case PARAM_PRIVACY:
                setBroadcastPrivacy(getPrivacy(value));
                break;
            case PARAM_CDN_FORMAT:
                setCDNFormat(value);
                break;
            default:
                Log.d(TAG, "Parameter not supported " + key);
                sendUnsupportedOperationError(Util.getTaskForSetParam(key));
                break;
        }
    }

    /**
     * If the broadcast id is missing, only an error status is sent and nothing is queued.
     */
    private void setBroadcastTitle(String title) {
        Log.d(TAG, "setBroadcastTitle broadcastId = " + mBroadcastId);
        if (isPreConditionSuccess(STATUS_SET_TITLE)) {
            Bundle data = new Bundle();
            data.putString(FIELD_FACEBOOK_TITLE, title);
            composeAndInitiateTask(STATUS_SET_TITLE, 0, data);
        }
    }

    /**
     * Same precondition and queuing pattern as setBroadcastTitle, sending the description under
     * its own status code.
     */
    private void setBroadcastDescription(String description) {
        Log.d(TAG, "setBroadcastDescription broadcastId = " + mBroadcastId);
        if (isPreConditionSuccess(STATUS_SET_DESCRIPTION)) {
            Bundle data = new Bundle();
            data.putString(FIELD_FACEBOOK_DESCRIPTION, description);
            composeAndInitiateTask(STATUS_SET_DESCRIPTION, 0, data);
        }
    }

    /**
     * Receives an already mapped enum name such as EVERYONE, not the caller's "public" or
     * "unlisted".
     */
    private void setBroadcastPrivacy(String visibility) {
        Log.d(TAG, "setBroadcastPrivacy broadcastId = " + mBroadcastId);
        if (isPreConditionSuccess(STATUS_SET_PRIVACY)) {
            Bundle data = new Bundle();
            data.putString(FIELD_FACEBOOK_PRIVACY, visibility);
            composeAndInitiateTask(STATUS_SET_PRIVACY, 0, data);
        }
    }

    /**
     * Answers without any network request. The current watch and ingestion URLs are returned as a
     * success when the format without its last character parses to a height of at most 1080. For
     * example "720p" gives 720 and succeeds. "2160p" gives 2160, and a value that will not parse
     * such as "hdp" throws NumberFormatException; both fall through to the invalid-value error, as
     * does a null value.
     */
    private void setCDNFormat(String value) {
        Log.d(TAG, "setCDNFormat broadcastId = " + mBroadcastId + ", value is: " + value);
        if(isPreConditionSuccess(STATUS_SET_FORMAT)) {
            Bundle data = new Bundle();
            if (value != null) {
                value = value.substring(0, value.length() - 1);
                Log.d(TAG, "Resolution value " + value);
                try {
                    if(Integer.parseInt(value) <= MAX_RESOLUTION_SUPPORTED) {
                        data.putString("liveurl", mWatchUri);
                        data.putString("ingestionurl", mRtmpUrl);
                        sendSuccessStatus(STATUS_SET_FORMAT, 0, data);
                        return;
                    }
                } catch (NumberFormatException ex) {
                    Log.e(TAG, "Resolution parse exception " + ex);
                }
            }
            data.putInt("errortype", ERROR_INVALID_VALUE);
            sendErrorStatus(STATUS_SET_FORMAT, data);
        }
    }

    /**
     * Discards the account object and its trackers and builds a new one with the current context
     * and client id. The listener and looper are attached again because the new object starts
     * without them. Broadcast fields and queued tasks are left as they are.
     */
    @Override
    public synchronized void reset() {
        mAccountInstance.resetAccount();
        mAccountInstance.stopTrackers();
        FacebookAccount.resetInstance();
        mAccountInstance = FacebookAccount.getInstance(mContext, mClientId);
        mAccountInstance.setListener(mListener);
        mAccountInstance.initHandler(mTaskHandlerThread.getLooper());
    }

    /**
     * After this, the next getInstance call builds a new manager and a new handler thread.
     */
    private static synchronized void resetServiceInstance() {
        mInstance = null;
    }

    /**
     * Runs every queued task on the handler thread. Each process method blocks on its Graph
     * requests, so one slow request delays every task queued behind it.
     */
    final class TaskHandler extends BaseTaskHandler {

        public TaskHandler(Looper looper) {
            super(looper);
        }

        /**
         * Shared tasks go to the base handler. For any other task it checks the broadcast id, gets
         * the tokens, runs the matching process method and turns thrown errors into an ERROR
         * status. Success is reported from inside each process method, not here.
         */
        @Override
        public void handleMessage(Message msg) {
            if (isCommonTask(msg)) {
                super.handleMessage(msg);
            } else {
                int task = msg.what;
                if (task != STATUS_STATISTICS)
                    Log.i(TAG, "FacebookLiveTask doInBackground key: " + task);
                Bundle result = new Bundle();
                // Create is exempt because it produces the id, and the pages, groups and
                // friends-list lookups are exempt because isBroadcastRelatedTask excludes them.
                if(task != STATUS_CREATE_EVENT && isBroadcastRelatedTask(task) && mBroadcastId == null)
                {
                    Log.e(TAG, "BroadcastId is null.");
                    result.putInt("errortype", ERROR_LIVE_BROADCAST_INVALID);
                    sendErrorStatus(task, result);
                } else {
                    // Create leaves this out because it writes its own "liveurl" after the id is
                    // known.
                    if (task != STATUS_CREATE_EVENT) {
                        result.putString("liveurl", mWatchUri);
                    }
                    Bundle data = msg.getData();
                    // Read before the request runs, so the staleness check after the reply
                    // compares against the generation stored in the task data when it was queued.
                    int generation = data.getInt("generation_field");
                    AccessToken token = null;
                    String pageToken = null;
                    try {
                        token = mAccountInstance.getAccessToken();
                        // When a page token is present, every process method sends it as the
                        // "access_token" parameter and passes a null AccessToken.
                        if(mAccountInstance.isCurrentAccountPage())
                        {
                            Log.d(TAG, " Current account is a page");
                            pageToken = mAccountInstance.getCurrentPageAccessToken();
                        }
                        // This errortype stays in the result unless the catch block below replaces
                        // it with a code mapped from the exception.
                        if(token == null)
                        {
                            Log.d(TAG, "Something wrong with account");
                            result.putInt("errortype", ERROR_INVALID_ACCOUNT);
                            throw new LVBCustomException("Invalid account");
                        }
                        switch (task) {
                            case STATUS_CREATE_EVENT:
                                processCreateBroadcastEvent(token, pageToken, data, result);
                                break;
                            case STATUS_UPDATE_EVENT:
                                processUpdateBroadcastEvent(token, pageToken, data, result);
                                break;
                            case STATUS_START_EVENT:
                                processStartBroadcastEvent(token, pageToken, data, result);
                                break;
                            case STATUS_END_EVENT:
                                processEndBroadcastEvent(token, pageToken, data, result);
                                break;
                            case STATUS_DELETE_EVENT:
                                processDeleteBroadcastEvent(token, pageToken, data, result);
                                break;
                            case STATUS_STATISTICS:
                                processEventStatistics(token, pageToken, data, result);
                                break;
                            case STATUS_LIVE_CHAT_FEED:
                                processEventLiveChatFeed(token, pageToken, data);
                                break;
                            case STATUS_SET_TITLE:
                                processSetBroadcastTitle(token, pageToken, data, result);
                                break;
                            case STATUS_SET_DESCRIPTION:
                                processSetBroadcastDescription(token, pageToken, data, result);
                                break;
                            case STATUS_SET_PRIVACY:
                                processSetBroadcastPrivacy(token, pageToken, data, result);
                                break;
                            case STATUS_GET_FACEBOOK_PAGES:
                                processGetFacebookPages(token);
                                break;
                            case STATUS_GET_FACEBOOK_GROUPS:
                                processGetFacebookGroups(token);
                                break;
                            case STATUS_GET_FACEBOOK_FRIENDS_LIST:
                                processGetFacebookFriendsList(token);
                                break;
                            default:
                                Log.d(TAG, "Task not supported " + task);
                                break;
                        }
                    } catch (LVBCustomException ex) {
                        Log.d(TAG, "LVBCustomException " + ex);
                        // Only exceptions carrying a code other than -1 go through the Facebook
                        // error mapping. Other exceptions keep whatever errortype the result
                        // already holds.
                        if(ex.getErrorCode() != -1)
                        {
                            int errorType = FacebookAccount.getFacebookErrorType(ex.getErrorCode());
                            // A permission error triggers a fresh read of the granted permissions,
                            // so later checks see the current grants.
                            if(errorType == ERROR_INSUFFIECIENT_PERMISSIONS
                                    && token != null)
                                getAndUpdateFacebookCurrentPermissions(token);
                            result.putInt("errortype", errorType);
                        }
                        // Errors are reported only when the task's generation passes
                        // isSameGeneration.
                        if (mListener != null && isSameGeneration(generation))
                            mListener.onReceiveEventStatus(task, ERROR, result);
                    } catch (Exception ex) {
                        Log.d(TAG, "Exception " + ex);
                        if (mListener != null && isSameGeneration(generation))
                            mListener.onReceiveEventStatus(task, ERROR, result);
                    }
                    // Runs after success or failure alike, so a delete always drops the broadcast
                    // id and URLs and later broadcast calls fail their precondition.
                    if(task == STATUS_DELETE_EVENT)
                        resetInfo();
                }
            }
        }

        /**
         * Either reuses the saved event or creates a new live video. The saved event is reused
         * when its projection type matches and the Graph API reports it as UNPUBLISHED or
         * LIVE_NOW; any changed title, description or privacy is pushed to it first. Otherwise a
         * batch creates the video and reads its fields back, and the new event is saved to
         * preferences.
         */
        private void processCreateBroadcastEvent(AccessToken token, String pageToken, Bundle data, Bundle params)
                throws LVBCustomException {
            // Clears the previous id and URLs first, so a failed create does not leave the old
            // values in place for later tasks.
            resetInfo();
            mLastEvent = FacebookEventData.getEventDataFromPreference(mContext);
            GraphResponse graphResponse;
            FacebookEventRequest eventRequest = (FacebookEventRequest) data.getSerializable(FIELD_FACEBOOK_EVENT);
            String customPrivacyList = data.getString(FIELD_FACEBOOK_CUSTOM_PRIVACY_LIST);
            if(customPrivacyList!= null)
                Log.d(TAG, "customPrivacyList " + customPrivacyList);
            if(mLastEvent != null)
            {
                //Check projection type
                if(eventRequest != null && !mLastEvent.getProjectionType().equalsIgnoreCase(eventRequest.getProjectionType()))
                {
                    resetLastEvent();
                } else {
                    // Asks only for the "status" field of the saved live video to decide whether
                    // it can still be used.
                    Bundle bundle = new Bundle();
                    String field = "status";
                    bundle.putString("fields", field);
                    if(pageToken != null)
                    {
                        bundle.putString("access_token",pageToken);
                        graphResponse = processGraphRequest(null, '/' + mLastEvent.getBroadcastId(),
                                bundle, HttpMethod.GET);
                    } else {
                        graphResponse = processGraphRequest(token, '/' + mLastEvent.getBroadcastId(),
                                bundle, HttpMethod.GET);
                    }
                    Log.d(TAG, "Read completed with response " + graphResponse.toString());
                    // If the status cannot be read, for example because the video was removed, the
                    // saved event is dropped and a new video is created below.
                    if (graphResponse.getError() != null) {
                        Log.e(TAG, "Error is " + graphResponse.getError());
                        resetLastEvent();
                    } else if (graphResponse.getJSONObject() != null) {
                        String eventDetails = graphResponse.getJSONObject().optString("status", null);
                        Log.d(TAG, "status is " + eventDetails);
                        // Any other status, such as one for a finished stream, makes the saved
                        // event unusable.
                        if("UNPUBLISHED".equals(eventDetails) || "LIVE_NOW".equals(eventDetails))
                        {
                            if(eventRequest!= null)
                            {
                                // Only differing fields are sent. For example, if the saved title
                                // is "Trip" and the request's title is "Trip", no title is
                                // included.
                                Bundle updateParams = new Bundle();
                                if(!mLastEvent.getBroadcastTitle().equals(eventRequest.getBroadcastTitle()))
                                    updateParams.putString("title", eventRequest.getBroadcastTitle());
                                if(!mLastEvent.getBroadcastDescription().equals(eventRequest.getBroadcastDescription()))
                                    updateParams.putString("description", eventRequest.getBroadcastDescription());
                                // The saved event keeps no allow list, so a CUSTOM privacy is
                                // always sent again, because a changed friends list cannot be
                                // detected.
                                if(!mLastEvent.getPrivacyStatus().equals(eventRequest.getPrivacyStatus())
                                        || mLastEvent.getPrivacyStatus().equals(PRIVACY_STATUS.CUSTOM.toString()))
                                {
                                    JSONObject privacyObj = new JSONObject();
                                    try {
                                        privacyObj.put("value", eventRequest.getPrivacyStatus());
                                        if(customPrivacyList != null)
                                            privacyObj.put("allow", customPrivacyList);
                                    } catch (JSONException ex) {
                                        Log.e(TAG, "failed to form privacy json " + ex);
                                    }
                                    updateParams.putString("privacy", privacyObj.toString());
                                }
                                // When nothing differs, no POST is made and the saved event is
                                // reused as it is.
                                if(!updateParams.isEmpty())
                                {
                                    if(pageToken != null)
                                    {
                                        updateParams.putString("access_token",pageToken);
                                        graphResponse = processGraphRequest(null, '/' + mLastEvent.getBroadcastId(),
                                                updateParams, HttpMethod.POST);
                                    } else {
                                        graphResponse = processGraphRequest(token, '/' + mLastEvent.getBroadcastId(),
                                                updateParams, HttpMethod.POST);
                                    }

                                    Log.d(TAG, "updateEventResponse completed with response " + graphResponse.toString());
                                    // The saved copy is updated and persisted only after a
                                    // successful reply. A Graph error is thrown and reported
                                    // through handleMessage, and the id and URLs stay cleared.
                                    if (graphResponse.getJSONObject() != null) {
                                        mLastEvent.setBroadcastTitle(eventRequest.getBroadcastTitle());
                                        mLastEvent.setBroadcastDescription(eventRequest.getBroadcastDescription());
                                        mLastEvent.setPrivacyStatus(eventRequest.getPrivacyStatus());
                                        mLastEvent.saveItselfToPreference(mContext);
                                    } else if (graphResponse.getError() != null) {
                                        Log.d(TAG, "Error is " + graphResponse.getError().getErrorMessage());
                                        throw new LVBCustomException(graphResponse.getError().getErrorCode(), graphResponse.getError().toString());
                                    }
                                }
                            }
                        } else {
                            Log.d(TAG, "stream status is " + eventDetails);
                            resetLastEvent();
                        }
                    }
                }
            }
            int generation = data.getInt("generation_field");
            // Null here means there was no saved event or it was discarded above, so a new live
            // video is created.
            if(mLastEvent == null)
            {
                if (eventRequest != null) {
                    Bundle bundle = new Bundle();
                    // Title, description, stream type, status and stop_on_delete_stream all come
                    // from the request object's getters.
                    bundle.putString("title", eventRequest.getBroadcastTitle());
                    bundle.putString("description", eventRequest.getBroadcastDescription());
                    bundle.putString("stream_type", eventRequest.getStreamType());
                    bundle.putString("status", eventRequest.getStreamStatus());
                    bundle.putBoolean("stop_on_delete_stream", eventRequest.getEndStreamOnRTMPDelete());
                    // Only the text "360" (any case) marks the video as spherical. Any other
                    // projection type sends no is_spherical flag.
                    if ("360".equalsIgnoreCase(eventRequest.getProjectionType())) {
                        Log.d(TAG, "Projection type is 360");
                        bundle.putBoolean("is_spherical", true);
                    }
                    // For example CUSTOM with friends produces
                    // {"value":"CUSTOM","allow":"<id>,<id>"}. With no friends list only "value" is
                    // present.
                    JSONObject privacyObj = new JSONObject();
                    try {
                        privacyObj.put("value", eventRequest.getPrivacyStatus());
                        if (customPrivacyList != null)
                            privacyObj.put("allow", customPrivacyList);
                    } catch (JSONException ex) {
                        Log.e(TAG, "failed to form privacy json " + ex);
                    }
                    bundle.putString("privacy", privacyObj.toString());

                    GraphRequest request;
                    // The owner node decides where the video is created. A page uses
                    // "/<pageId>/live_videos" with the page token, a group uses
                    // "/<groupId>/live_videos", and anything else uses "/me/live_videos".
                    if (pageToken != null) {
                        bundle.putString("access_token", pageToken);
                        request = new GraphRequest(null, "/" + mAccountInstance.getCurrentPageId() + GRAPH_EDGE_LIVE_VIDEO,
                                bundle, HttpMethod.POST);
                    } else {
                        String graph = GRAPH_NODE_USER;
                        if (mAccountInstance.isCurrentAccountGroup()) {
                            Log.d(TAG, "Create event in group");
                            graph = "/" + mAccountInstance.getCurrentGroupId();
                        }
                        request = new GraphRequest(token, graph + GRAPH_EDGE_LIVE_VIDEO,
                                bundle, HttpMethod.POST);
                    }
                    // The batch entry name lets the second request refer to the id this one
                    // returns. Setting omit-result to false keeps this response in the batch
                    // output, so its error can be checked at index 0.
                    request.setBatchEntryName("createrequest");
                    request.setBatchEntryOmitResultOnSuccess(false);

                    // Second batched request reads back the fields of the created live video
                    Bundle bundle1 = new Bundle();

                    String field = "id,stream_url,title,description,permalink_url,status";
                    bundle1.putString("fields", field);
                    GraphRequest request2;
                    if (pageToken != null) {
                        bundle1.putString("access_token", pageToken);
                        // The "{result=createrequest:$.id}" path is filled in with the id returned
                        // by the first request when the batch runs.
                        request2 = new GraphRequest(token, "/{result=createrequest:$.id}", bundle1, HttpMethod.GET);
                    } else {
                        request2 = new GraphRequest(token, "/{result=createrequest:$.id}", bundle1, HttpMethod.GET);
                    }
                    // Makes the read-back run only after the create entry.
                    request2.setBatchEntryDependsOn("createrequest");

                    GraphRequestBatch batch = new GraphRequestBatch(request, request2);
                    // The responses arrive in request order: index 0 is the create and index 1 is
                    // the read-back.
                    int i = 0;
                    for (GraphResponse response : batch.executeAndWait()) {
                        // A failed create aborts with its Graph error code. A failed read-back is
                        // only logged, and no success is sent.
                        if (i == 0 && response.getError() != null) {
                            Log.d(TAG, "Error is " + response.getError().getErrorMessage());
                            throw new LVBCustomException(response.getError().getErrorCode(), response.getError().toString());
                        } else if (i == 1) {
                            // Privacy and projection are taken from the request because the
                            // read-back does not ask for them. The event is saved to preferences
                            // so a later create can find it and reuse it.
                            if (response.getJSONObject() != null) {
                                mRtmpUrl = response.getJSONObject().optString("stream_url", "");
                                Log.d(TAG, "stream_url size is " + ((mRtmpUrl != null) ? mRtmpUrl.length() : 0));
                                mBroadcastId = response.getJSONObject().optString("id", null);
                                Log.d(TAG, "Liveid is " + mBroadcastId);
                                String watchUrl = response.getJSONObject().optString("permalink_url", null);
                                Log.d(TAG, "permalink_url is " + watchUrl);
                                String status = response.getJSONObject().optString("status", "invalid status");
                                Log.d(TAG, "status is " + status);
                                String title = response.getJSONObject().optString("title", " ");
                                String description = response.getJSONObject().optString("description", " ");
                                Log.d(TAG, "title and desc is " + title + "," + description);
                                mLastEvent = new FacebookEventData();
                                mLastEvent.setBroadcastTitle(title);
                                mLastEvent.setBroadcastDescription(description);
                                mLastEvent.setBroadcastId(mBroadcastId);
                                mLastEvent.setPrivacyStatus(eventRequest.getPrivacyStatus());
                                mLastEvent.setIngestionUrl(mRtmpUrl);
                                mLastEvent.setWatchUrl(watchUrl);
                                mLastEvent.setProjectionType(eventRequest.getProjectionType());
                                mLastEvent.saveItselfToPreference(mContext);
                                mWatchUri = mLastEvent.getWatchUrl();
                            }
                            // mLastEvent is non-null here only if the read-back just filled it,
                            // because the create path started with it null.
                            if (mLastEvent != null) {
                                params.putString("liveurl", mLastEvent.getWatchUrl());
                                params.putString("ingestionurl", mLastEvent.getIngestionUrl());
                                if (mListener != null && isSameGeneration(generation))
                                    mListener.onReceiveEventStatus(STATUS_CREATE_EVENT, SUCCESS, params);
                            } else if (response.getError() != null) {
                                Log.d(TAG, "Error is " + response.getError());
                            }
                        }
                        i++;
                    }
                }
            } else {
                // Reuse path: the broadcast id and URLs are restored from the saved event and
                // success is reported without creating a new video.
                mBroadcastId = mLastEvent.getBroadcastId();
                mRtmpUrl = mLastEvent.getIngestionUrl();
                mWatchUri = mLastEvent.getWatchUrl();
                params.putString("liveurl", mWatchUri);
                params.putString("ingestionurl", mRtmpUrl);
                if (mListener != null && isSameGeneration(generation))
                    mListener.onReceiveEventStatus(STATUS_CREATE_EVENT, SUCCESS, params);
            }
        }

        /**
         * Sends only the fields present in the task data. After a successful reply those fields
         * are mirrored into the saved event and persisted. On a Graph error it throws, and
         * handleMessage reports the error.
         */
        private void processUpdateBroadcastEvent(AccessToken token, String pageToken, Bundle data, Bundle params)
                throws LVBCustomException {
            int generation = data.getInt("generation_field");
            Bundle bundle = new Bundle();
            String title = data.getString(FIELD_FACEBOOK_TITLE);
            String description = data.getString(FIELD_FACEBOOK_DESCRIPTION);
            String privacyValue = data.getString(FIELD_FACEBOOK_PRIVACY);
            String customPrivacyList = data.getString(FIELD_FACEBOOK_CUSTOM_PRIVACY_LIST);
            if(customPrivacyList!= null)
                Log.d(TAG, "customPrivacyList " + customPrivacyList);
            Log.d(TAG, "Update values " + title + " ," + description + "," + privacyValue);
            if(title != null)
                bundle.putString("title", title);
            if(description != null)
                bundle.putString("description", description);
            if(privacyValue != null) {
                JSONObject privacyObj = new JSONObject();
                try {
                    privacyObj.put("value", privacyValue);
                    if(customPrivacyList != null)
                        privacyObj.put("allow", customPrivacyList);
                } catch (JSONException ex) {
                    Log.e(TAG, "failed to form privacy json " + ex);
                }
                bundle.putString("privacy", privacyObj.toString());
            }
            GraphResponse graphResponse;
            if(pageToken != null)
            {
                bundle.putString("access_token",pageToken);
                graphResponse = processGraphRequest(null, '/' + mBroadcastId,
                        bundle, HttpMethod.POST);
            } else {
                graphResponse = processGraphRequest(token, '/' + mBroadcastId,
                        bundle, HttpMethod.POST);
            }

            Log.d(TAG, "updateEventResponse completed with response " + graphResponse.toString());
            if (graphResponse.getJSONObject() != null) {
                if(title != null)
                    mLastEvent.setBroadcastTitle(title);
                if(description != null)
                    mLastEvent.setBroadcastDescription(description);
                if(privacyValue != null)
                    mLastEvent.setPrivacyStatus(privacyValue);
                mLastEvent.saveItselfToPreference(mContext);
                if (mListener != null && isSameGeneration(generation))
                    mListener.onReceiveEventStatus(STATUS_UPDATE_EVENT, SUCCESS, params);
            } else if (graphResponse.getError() != null) {
                Log.d(TAG, "Error is " + graphResponse.getError().getErrorMessage());
                throw new LVBCustomException(graphResponse.getError().getErrorCode(), graphResponse.getError().toString());
            }
        }

        /**
         * Sets the video's status to LIVE_NOW. After a successful reply it queues the first
         * statistics poll (only when enabled) and the first chat poll (only when enabled), each
         * after its polling delay, and then reports success.
         */
        private void processStartBroadcastEvent(AccessToken token, String pageToken, Bundle data, Bundle params) throws LVBCustomException {
            int generation = data.getInt("generation_field");
            Bundle bundle = new Bundle();
            bundle.putString("status", "LIVE_NOW");
            GraphResponse graphResponse;
            if(pageToken != null)
            {
                bundle.putString("access_token",pageToken);
                graphResponse = processGraphRequest(null, '/' + mBroadcastId,
                        bundle, HttpMethod.POST);
            } else {
                graphResponse = processGraphRequest(token, '/' + mBroadcastId,
                        bundle, HttpMethod.POST);
            }
            Log.d(TAG, "Start completed with response " + graphResponse.toString());
            if(graphResponse.getJSONObject() != null)
            {
                // Each polling task copies this generation forward when it queues itself again, so
                // the whole loop keeps the generation of this start.
                Bundle containerData = new Bundle();
                containerData.putInt("generation_field", generation);
                if (mFeedStatistics)
                    composeAndInitiateTask(STATUS_STATISTICS, mStatsPollingTimeMs, containerData);
                if(mLiveChatFeed)
                    composeAndInitiateTask(STATUS_LIVE_CHAT_FEED, mChatPollingTimeMs, containerData);
                if (mListener != null && isSameGeneration(generation))
                    mListener.onReceiveEventStatus(STATUS_START_EVENT, SUCCESS, params);
            } else if (graphResponse.getError() != null) {
                Log.d(TAG, "Error is " + graphResponse.getError().getErrorMessage());
                throw new LVBCustomException(graphResponse.getError().getErrorCode(), graphResponse.getError().toString());
            }
        }

        /**
         * Reads the remaining seconds, then ends the video with end_live_video=true. A failed read
         * is only logged so the end request is still sent. The seconds value goes to the listener
         * without a generation check and may be null.
         */
        private void processEndBroadcastEvent(AccessToken token, String pageToken, Bundle data, Bundle params) throws LVBCustomException {
            int generation = data.getInt("generation_field");
            Bundle bundle = new Bundle();
            String field = "seconds_left";
            bundle.putString("fields", field);
            GraphResponse graphResponse;
            if(pageToken != null)
            {
                bundle.putString("access_token",pageToken);
                graphResponse = processGraphRequest(null, '/' + mBroadcastId,
                        bundle, HttpMethod.GET);
            } else {
                graphResponse = processGraphRequest(token, '/' + mBroadcastId,
                        bundle, HttpMethod.GET);
            }
            Log.d(TAG, "Read completed with response " + graphResponse.toString());
            if (graphResponse.getJSONObject() != null) {
                String secondsLeft = graphResponse.getJSONObject().optString("seconds_left", null);
                Log.d(TAG, "seconds_left is " + secondsLeft);
                if(mListener != null)
                    mListener.setContentDuration(secondsLeft);
            }
            if (graphResponse.getError() != null) {
                Log.d(TAG, "Error is " + graphResponse.getError());
            }

            Bundle bundle1 = new Bundle();
            bundle1.putBoolean("end_live_video", true);
            GraphResponse graphResponse1;
            if(pageToken != null)
            {
                bundle1.putString("access_token",pageToken);
                graphResponse1 = processGraphRequest(null, '/' + mBroadcastId,
                        bundle1, HttpMethod.POST);
            }
            else {
                graphResponse1 = processGraphRequest(token, '/' + mBroadcastId,
                        bundle1, HttpMethod.POST);
            }
            Log.d(TAG, "End completed with response " + graphResponse1.toString());
            // Pending start, statistics and chat messages are removed before the end result is
            // checked, so polling stops even when ending fails.
            mTaskHandlerThread.getHandler().removeMessages(STATUS_START_EVENT);
            mTaskHandlerThread.getHandler().removeMessages(STATUS_STATISTICS);
            mTaskHandlerThread.getHandler().removeMessages(STATUS_LIVE_CHAT_FEED);
            if(graphResponse1.getJSONObject() != null)
            {
                // Clearing the saved event makes the next create build a new video instead of
                // reusing this ended one.
                FacebookEventData.clearLastEventDataFromPreference(mContext);
                if (mListener != null && isSameGeneration(generation))
                    mListener.onReceiveEventStatus(STATUS_END_EVENT, SUCCESS, params);
            } else if (graphResponse1.getError() != null) {
                Log.d(TAG, "Error is " + graphResponse1.getError().getErrorMessage());
                throw new LVBCustomException(graphResponse1.getError().getErrorCode(), graphResponse1.getError().toString());
            }
        }

        /**
         * Deletes the live video node. On success the saved event is cleared. handleMessage then
         * clears the in-memory id and URLs whatever the outcome.
         */
        private void processDeleteBroadcastEvent(AccessToken token, String pageToken, Bundle data, Bundle params)
                throws LVBCustomException {
            int generation = data.getInt("generation_field");
            Bundle bundle = new Bundle();
            GraphResponse graphResponse;
            if(pageToken != null)
            {
                bundle.putString("access_token",pageToken);
                graphResponse = processGraphRequest(null, '/' + mBroadcastId,
                        bundle, HttpMethod.DELETE);
            }
            else {
                graphResponse = processGraphRequest(token, '/' + mBroadcastId,
                        bundle, HttpMethod.DELETE);
            }
            Log.d(TAG, "Delete completed with response " + graphResponse.toString());
            if(graphResponse.getJSONObject() != null)
            {
                FacebookEventData.clearLastEventDataFromPreference(mContext);
                if (mListener != null && isSameGeneration(generation))
                    mListener.onReceiveEventStatus(STATUS_DELETE_EVENT, SUCCESS, params);
            } else if (graphResponse.getError() != null) {
                Log.d(TAG, "Error is " + graphResponse.getError().getErrorMessage());
                throw new LVBCustomException(graphResponse.getError().getErrorCode(), graphResponse.getError().toString());
            }
        }

        /**
         * Sends two GETs in one batch, one for view counts and one for reaction counts. A count
         * that cannot be read stays "0", and "dislikecount" is always "0". Nothing is thrown, so a
         * failed poll still delivers and queues its next run while statistics are enabled.
         */
        private void processEventStatistics(AccessToken token, String pageToken, Bundle data, Bundle params) {
            int generation = data.getInt("generation_field");
            Bundle bundle = new Bundle();
            String field = "live_views,total_views";
            bundle.putString("fields", field);
            GraphRequest request1;
            if(pageToken != null)
            {
                bundle.putString("access_token",pageToken);
                request1 = new GraphRequest(null, '/' + mBroadcastId,
                        bundle, HttpMethod.GET);
            }
            else {
                request1 = new GraphRequest(token, '/' + mBroadcastId,
                        bundle, HttpMethod.GET);
            }
            Bundle bundle3 = new Bundle();
            // Each reaction type is fetched with limit(0) and a total_count summary under an
            // alias, so the response holds objects such as like.summary.total_count without any
            // reaction rows.
            String field3 = "reactions.type(LIKE).summary(total_count).limit(0).as(like)," +
                    "reactions.type(LOVE).summary(total_count).limit(0).as(love),"+
                    "reactions.type(WOW).summary(total_count).limit(0).as(wow),"+
                    "reactions.type(HAHA).summary(total_count).limit(0).as(haha),"+
                    "reactions.type(SAD).summary(total_count).limit(0).as(sad),"+
                    "reactions.type(ANGRY).summary(total_count).limit(0).as(angry),"+
                    "reactions.type(THANKFUL).summary(total_count).limit(0).as(thankful)";
            bundle3.putString("fields", field3);
            GraphRequest request2;
            if(pageToken != null)
            {
                bundle3.putString("access_token",pageToken);
                request2 = new GraphRequest(null, '/' + mBroadcastId,
                        bundle3, HttpMethod.GET);
            }
            else {
                request2 = new GraphRequest(token, '/' + mBroadcastId,
                        bundle3, HttpMethod.GET);
            }
            GraphRequestBatch graphRequestBatch = new GraphRequestBatch(request1, request2);
            List<GraphResponse> responseList = graphRequestBatch.executeAndWait();
            // executeAndWait returns one response per request, in request order.
            GraphResponse graphResponse1 = responseList.get(0);
            GraphResponse graphResponse2 = responseList.get(1);
            String viewCount = "0";
            String totalCount = "0";
            String likeCount = "0";
            String loveCount = "0";
            String wowCount = "0";
            String hahaCount = "0";
            String sadCount = "0";
            String angryCount = "0";
            String thankfulCount = "0";
            if(graphResponse1.getJSONObject() != null)
            {
                viewCount = graphResponse1.getJSONObject().optString("live_views", "0");
                totalCount = graphResponse1.getJSONObject().optString("total_views", "0");
                Log.d(TAG, "live_views, total_views is " + viewCount + "," + totalCount);
            }
            if(graphResponse1.getError() != null) {
                Log.d(TAG, "Error is " + graphResponse1.getError().getErrorMessage());
            }
            try {
                if(graphResponse2.getError() != null)
                    Log.d(TAG, "Error is " + graphResponse2.getError().getErrorMessage());
                else if(graphResponse2.getJSONObject() != null)
                {
                    // getJSONObject throws when an alias is missing, and the catch keeps the
                    // counts parsed so far. For example, if "wow" is missing, like and love are
                    // set while wow, haha, sad, angry and thankful stay "0".
                    likeCount = graphResponse2.getJSONObject().getJSONObject("like").getJSONObject("summary").optString("total_count", "0");
                    loveCount = graphResponse2.getJSONObject().getJSONObject("love").getJSONObject("summary").optString("total_count", "0");
                    wowCount = graphResponse2.getJSONObject().getJSONObject("wow").getJSONObject("summary").optString("total_count", "0");
                    hahaCount = graphResponse2.getJSONObject().getJSONObject("haha").getJSONObject("summary").optString("total_count", "0");
                    sadCount = graphResponse2.getJSONObject().getJSONObject("sad").getJSONObject("summary").optString("total_count", "0");
                    angryCount = graphResponse2.getJSONObject().getJSONObject("angry").getJSONObject("summary").optString("total_count", "0");
                    thankfulCount = graphResponse2.getJSONObject().getJSONObject("thankful").getJSONObject("summary").optString("total_count", "0");
                    Log.d(TAG, "like:" + likeCount + " love: " + loveCount + " wow:" + wowCount + " haha:"
                            + hahaCount + " sad:" + sadCount + " angry:" + angryCount + " thankful:" + thankfulCount);
                }
            } catch (JSONException ex) {
                Log.e(TAG, "Stats parsing exception " + ex);
            }
            params.putString("dislikecount", "0");
            params.putString("viewcount", viewCount);
            params.putString("likecount", likeCount);
            params.putString("lovecount", loveCount);
            params.putString("wowcount", wowCount);
            params.putString("hahacount", hahaCount);
            params.putString("sadcount", sadCount);
            params.putString("angrycount", angryCount);
            params.putString("thankfulcount", thankfulCount);
            // Turning statistics off stops the loop here, because the current run neither delivers
            // nor queues a next run.
            if (mFeedStatistics)
            {
                if (mListener != null && isSameGeneration(generation))
                    mListener.onReceiveEventStatus(STATUS_STATISTICS, SUCCESS, params);
                Bundle containerData = new Bundle();
                containerData.putInt("generation_field", generation);
                composeAndInitiateTask(STATUS_STATISTICS,
                        mStatsPollingTimeMs, containerData);
            }
        }

        /**
         * Fetches one page of comments after the stored cursor. It delivers comments not seen
         * before, with a profile picture looked up once per user, updates the cursors from the
         * paging links, and queues itself again while the chat feed is enabled.
         */
        private void processEventLiveChatFeed(AccessToken token, String pageToken, Bundle data) {
            int generation = data.getInt("generation_field");
            // A task from an older generation returns before any request or reschedule, which ends
            // that polling loop.
            if (!isSameGeneration(generation))
                return;
            Log.d(TAG, "Live comments prev page is " + mPrevCommentsPage + " next page is " + mNextCommentsPage);
            Bundle bundle1 = new Bundle();
            bundle1.putString("limit", COMMENTS_FEED_LIMIT);
            ChatMessageList chatMessages = new ChatMessageList();
            try {
                // Requests when the cursor is null (first poll) or non-empty. An empty cursor
                // skips the request, and the method then goes on to queue the next poll.
                if (mNextCommentsPage == null || mNextCommentsPage.length() != 0) {
                    if (mNextCommentsPage != null)
                        bundle1.putString("after", mNextCommentsPage);
                    GraphResponse graphResponse2;
                    if (pageToken != null) {
                        bundle1.putString("access_token", pageToken);
                        graphResponse2 = processGraphRequest(null, '/' + mBroadcastId + GRAPH_EDGE_LIVE_VIDEO_COMMENTS,
                                bundle1, HttpMethod.GET);
                    } else {
                        graphResponse2 = processGraphRequest(token, '/' + mBroadcastId + GRAPH_EDGE_LIVE_VIDEO_COMMENTS,
                                bundle1, HttpMethod.GET);
                    }
                    if (graphResponse2.getJSONObject() != null) {
                        // getJSONArray throws if "data" is missing. The catch then skips paging
                        // and goes straight to the reschedule.
                        JSONArray commentsArray = graphResponse2.getJSONObject().getJSONArray("data");
                        if (commentsArray != null) {
                            Log.d(TAG, "Comments has data object " + commentsArray.length());
                            // With no new comments, the previous-page cursor becomes the "after"
                            // cursor for the next poll. Ids already delivered are filtered out by
                            // mCommentsReadList.
                            if (commentsArray.length() == 0) {
                                mNextCommentsPage = mPrevCommentsPage;
                            } else {
                                JSONObject commentObj, user;
                                String commentId, userId, profilePictureUrl;
                                for (int i = 0; i < commentsArray.length(); i++) {
                                    commentObj = commentsArray.getJSONObject(i);
                                    if (commentObj != null) {
                                        commentId = commentObj.getString("id");
                                        // Comments already delivered are skipped, so repeated
                                        // pages and overlapping cursors add nothing twice.
                                        if (!mCommentsReadList.contains(commentId)) {
                                            mCommentsReadList.add(commentId);
                                            user = commentObj.optJSONObject("from");
                                            userId = (user != null) ? user.optString("id", null) : null;
                                            profilePictureUrl = null;
                                            // With a null user id, get(null) returns null from the
                                            // HashMap, so the comment has no picture and no
                                            // request is made. Known users reuse the cached URL.
                                            if (userId == null || mCommentUserThumbnailMap.containsKey(userId))
                                            {
                                                profilePictureUrl = mCommentUserThumbnailMap.get(userId);
                                                Log.d(TAG, "Already have picture url " + profilePictureUrl);
                                            }
                                            else {
                                                Log.d(TAG, "Fetching pictire url");
                                                GraphResponse graphResponse3;
                                                Bundle bundle3 = new Bundle();
                                                // With redirect=false the picture edge replies with
                                                // JSON instead of image bytes. The link is read from
                                                // its data.url below.
                                                bundle3.putBoolean("redirect", false);
                                                String field = "small";
                                                bundle3.putString("type", field);
                                                if (pageToken != null) {
                                                    bundle3.putString("access_token", pageToken);
                                                    graphResponse3 = processGraphRequest(null, '/' + userId + "/picture",
                                                            bundle3, HttpMethod.GET);
                                                } else {
                                                    graphResponse3 = processGraphRequest(token, '/' + userId + "/picture",
                                                            bundle3, HttpMethod.GET);
                                                }
                                                Log.d(TAG, "picture Request completed with response " + graphResponse3.toString());
                                                if (graphResponse3.getJSONObject() != null) {
                                                    JSONObject pictureData = graphResponse3.getJSONObject().optJSONObject("data");
                                                    profilePictureUrl = (pictureData != null) ? pictureData.optString("url", null) : null;
                                                    // Only non-null URLs are cached, so a user whose
                                                    // lookup failed is looked up again on their next
                                                    // comment.
                                                    if (profilePictureUrl != null)
                                                        mCommentUserThumbnailMap.put(userId, profilePictureUrl);
                                                } else if (graphResponse3.getError() != null) {
                                                    Log.d(TAG, "picture Request Error is " + graphResponse3.getError().getErrorMessage());
                                                }
                                            }
                                            ChatMessage chatMessage = new ChatMessage();
                                            chatMessage.setId(commentId);
                                            // A missing author object gives an empty name. The id,
                                            // created_time and message use getString and throw if
                                            // absent, which ends parsing for the rest of this
                                            // page.
                                            chatMessage.setProfileName((user != null) ? user.optString("name", "") : "");
                                            chatMessage.setPublishTime(commentObj.getString("created_time"));
                                            chatMessage.setProfileImgUrl(profilePictureUrl);
                                            String commentString = commentObj.getString("message");
                                            // The message is run through Html.fromHtml to turn
                                            // markup and entities into plain text. API 24 and
                                            // above use the flag overload, and older devices use
                                            // the deprecated single-argument form.
                                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                chatMessage.setTextMessage(Html.fromHtml(commentString,
                                                        Html.FROM_HTML_MODE_LEGACY).toString());
                                            } else {
                                                chatMessage.setTextMessage(Html.fromHtml(commentString).toString());
                                            }
                                            chatMessages.addChatMessage(chatMessage);
                                        }
                                    }
                                }
                            }
                        }
                        // The cursor is the text after the last '=' of the paging URL. For example
                        // a next link ending "limit=5&after=abc" gives "abc". A missing next link
                        // keeps the old cursor.
                        if (graphResponse2.getJSONObject().has("paging")) {
                            String next = graphResponse2.getJSONObject().getJSONObject("paging").optString("next", null);
                            if (next != null) {
                                next = next.substring(next.lastIndexOf('=') + 1);
                                mNextCommentsPage = next;
                            }
                            // The previous link is cut the same way and kept for the empty-page
                            // fallback above. A missing link sets it to null.
                            mPrevCommentsPage = graphResponse2.getJSONObject().getJSONObject("paging").optString("previous", null);
                            if (mPrevCommentsPage != null)
                                mPrevCommentsPage = mPrevCommentsPage.substring(mPrevCommentsPage.lastIndexOf('=') + 1);
                        } else {
                            Log.d(TAG, "No paging found.");
                        }
                    }
                }
            } catch (JSONException ex) {
                Log.e(TAG, "Live chat parse exception " + ex);
            }
            // Only non-empty batches reach the listener. Rescheduling happens after parse errors
            // too, so a single bad response does not stop polling.
            if(mLiveChatFeed)
            {
                if (chatMessages.getCount() > 0 && mListener != null && isSameGeneration(generation))
                    mListener.onReceiveChatMessages(chatMessages);
                Bundle bundle = new Bundle();
                bundle.putInt("generation_field", generation);
                composeAndInitiateTask(STATUS_LIVE_CHAT_FEED, mChatPollingTimeMs, bundle);
            }
        }

        /**
         * Posts the new title. After a successful reply it mirrors the title into the saved event
         * and persists it. On a Graph error it throws, and handleMessage reports the error.
         */
        private void processSetBroadcastTitle(AccessToken token, String pageToken, Bundle data, Bundle params) throws LVBCustomException {
            int generation = data.getInt("generation_field");
            String title = data.getString(FIELD_FACEBOOK_TITLE);
            Bundle bundle1 = new Bundle();
            bundle1.putString("title", title);
            GraphResponse graphResponse;
            if(pageToken != null)
            {
                bundle1.putString("access_token",pageToken);
                graphResponse = processGraphRequest(null, '/' + mBroadcastId,
                        bundle1, HttpMethod.POST);
            } else {
                graphResponse = processGraphRequest(token, '/' + mBroadcastId,
                        bundle1, HttpMethod.POST);
            }
            Log.d(TAG, "processSetBroadcastTitle completed with response " + graphResponse.toString());
            if(graphResponse.getJSONObject() != null)
            {
                mLastEvent.setBroadcastTitle(title);
                mLastEvent.saveItselfToPreference(mContext);
                if (mListener != null && isSameGeneration(generation))
                    mListener.onReceiveEventStatus(STATUS_SET_TITLE, SUCCESS, params);
            } else if (graphResponse.getError() != null) {
                Log.d(TAG, "Error is " + graphResponse.getError().getErrorMessage());
                throw new LVBCustomException(graphResponse.getError().getErrorCode(), graphResponse.getError().toString());
            }
        }

        /**
         * Same flow as processSetBroadcastTitle, sending the "description" field.
         */
        private void processSetBroadcastDescription(AccessToken token, String pageToken, Bundle data, Bundle params) throws LVBCustomException {
            int generation = data.getInt("generation_field");
            String description = data.getString(FIELD_FACEBOOK_DESCRIPTION);
            Bundle bundle = new Bundle();
            bundle.putString("description", description);
            GraphResponse graphResponse;
            if(pageToken != null)
            {
                bundle.putString("access_token",pageToken);
                graphResponse = processGraphRequest(null, '/' + mBroadcastId,
                        bundle, HttpMethod.POST);
            } else {
                graphResponse = processGraphRequest(token, '/' + mBroadcastId,
                        bundle, HttpMethod.POST);
            }
            Log.d(TAG, "processSetBroadcastDescription completed with response " + graphResponse.toString());
            if(graphResponse.getJSONObject() != null)
            {
                mLastEvent.setBroadcastDescription(description);
                mLastEvent.saveItselfToPreference(mContext);
                if (mListener != null && isSameGeneration(generation))
                    mListener.onReceiveEventStatus(STATUS_SET_DESCRIPTION, SUCCESS, params);
            } else if (graphResponse.getError() != null) {
                Log.d(TAG, "Error is " + graphResponse.getError().getErrorMessage());
                throw new LVBCustomException(graphResponse.getError().getErrorCode(), graphResponse.getError().toString());
            }
        }

        /**
         * Only the privacy "value" is sent, never an "allow" list, so this path cannot set a
         * friends-only CUSTOM audience.
         */
        private void processSetBroadcastPrivacy(AccessToken token, String pageToken, Bundle data, Bundle params) throws LVBCustomException {
            int generation = data.getInt("generation_field");
            String privacyValue = data.getString(FIELD_FACEBOOK_PRIVACY);
            Bundle bundle = new Bundle();
            JSONObject privacyObj = new JSONObject();
            try {
                privacyObj.put("value", privacyValue);
            } catch (JSONException ex) {
                Log.e(TAG, "failed to form privacy json " + ex);
            }
            bundle.putString("privacy", privacyObj.toString());
            GraphResponse graphResponse;
            if(pageToken != null)
            {
                bundle.putString("access_token",pageToken);
                graphResponse = processGraphRequest(null, '/' + mBroadcastId,
                        bundle, HttpMethod.POST);
            } else {
                graphResponse = processGraphRequest(token, '/' + mBroadcastId,
                        bundle, HttpMethod.POST);
            }
            Log.d(TAG, "processSetBroadcastPrivacy " + privacyValue + " completed with response " + graphResponse.toString());
            if(graphResponse.getJSONObject() != null)
            {
                mLastEvent.setPrivacyStatus(privacyValue);
                mLastEvent.saveItselfToPreference(mContext);
                if (mListener != null && isSameGeneration(generation))
                    mListener.onReceiveEventStatus(STATUS_SET_PRIVACY, SUCCESS, params);
            } else if (graphResponse.getError() != null) {
                Log.d(TAG, "Error is " + graphResponse.getError().getErrorMessage());
                throw new LVBCustomException(graphResponse.getError().getErrorCode(), graphResponse.getError().toString());
            }
        }

        /**
         * The permissions are refreshed before the list request. The list result reaches the
         * listener through the account object, not through this handler.
         */
        private void processGetFacebookGroups(AccessToken token) {
            getAndUpdateFacebookCurrentPermissions(token);
            mAccountInstance.getMyGroupListAsync(token);
        }

        private void processGetFacebookPages(AccessToken token) {
            getAndUpdateFacebookCurrentPermissions(token);
            mAccountInstance.getMyPageListAsync(token);
        }

        private void processGetFacebookFriendsList(AccessToken token) {
            getAndUpdateFacebookCurrentPermissions(token);
            mAccountInstance.getMyFriendsListAsync(token);
        }

        /**
         * Lists the tasks that need no live video. Every other task, create excepted, needs a
         * non-null mBroadcastId.
         */
        private boolean isBroadcastRelatedTask(int task) {
            return task != STATUS_GET_FACEBOOK_FRIENDS_LIST
                    && task != STATUS_GET_FACEBOOK_GROUPS
                    && task != STATUS_GET_FACEBOOK_PAGES;
        }

        /**
         * Clears only the in-memory broadcast state. The event saved in preferences stays and can
         * be reused by the next create.
         */
        private void resetInfo()
        {
            Log.d(TAG, "reset");
            mBroadcastId = null;
            mRtmpUrl = null;
            mWatchUri = null;
        }

        /**
         * Removes both the saved copy and the in-memory copy, so the next create step makes a new
         * live video.
         */
        private void resetLastEvent()
        {
            FacebookEventData.clearLastEventDataFromPreference(mContext);
            mLastEvent = null;
        }
    }

    /**
     * prepareHandler binds a new TaskHandler to this thread's looper, so tasks queued through
     * getHandler run on this thread.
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
     * Queued tasks are removed before the thread quits so no pending poll runs afterwards. The
     * listener, trackers, the account singleton and the manager singleton are then cleared, and
     * the next getInstance call builds everything again.
     */
    @Override
    public void release() {
        Log.d(TAG, "release");

        mTaskHandlerThread.getHandler().removeCallbacksAndMessages(null);
        mTaskHandlerThread.quitSafely();

        mListener = null;
        mAccountInstance.stopTrackers();
        FacebookAccount.resetInstance();
        resetServiceInstance();
        Log.d(TAG, "release completed");
    }

    /**
     * Maps the caller's visibility names onto privacy values. "public" becomes EVERYONE and
     * "unlisted" becomes ALL_FRIENDS. Anything else, including "private" and null, becomes SELF.
     */
    private static String getPrivacy(String value)
    {
        if("public".equals(value))
            return PRIVACY_STATUS.EVERYONE.toString();
        else if("unlisted".equals(value))
            return PRIVACY_STATUS.ALL_FRIENDS.toString();
        else
            return PRIVACY_STATUS.SELF.toString();
    }

    /**
     * The interval is stored on every call, but the loop starts or stops only when the flag
     * changes. Enabling it queues a run after one interval. Disabling it removes the queued run.
     */
    @Override
    public void receiveEventStatistics(boolean enable, int timeMs) {
        Log.d(TAG, "receiveEventStatistics " + enable + " pollingInterval " + timeMs);
        mStatsPollingTimeMs = timeMs;
        if (mFeedStatistics != enable) {
            mFeedStatistics = enable;
            // This first run's data is built by composeAndInitiateTask rather than copied from a
            // start task, so which generation it carries depends on that method.
            if (mFeedStatistics)
                composeAndInitiateTask(STATUS_STATISTICS, mStatsPollingTimeMs);
            else if(mTaskHandlerThread != null)
                mTaskHandlerThread.getHandler().removeMessages(STATUS_STATISTICS);
        }
    }

    /**
     * Works like receiveEventStatistics. Because the flag starts as true, the first enable call
     * only changes the interval, and the loop begins when the broadcast starts.
     */
    @Override
    public void receiveLiveChatFeed(boolean enable, int timeMs)
    {
        Log.d(TAG, "receiveLiveChatFeed " + enable + " pollingInterval " + timeMs);
        mChatPollingTimeMs = timeMs;
        if(mLiveChatFeed != enable)
        {
            mLiveChatFeed = enable;
            if(mLiveChatFeed)
                composeAndInitiateTask(STATUS_LIVE_CHAT_FEED, mChatPollingTimeMs);
            else if(mTaskHandlerThread != null)
                mTaskHandlerThread.getHandler().removeMessages(STATUS_LIVE_CHAT_FEED);
        }
    }

    /**
     * Refuses any broadcast operation while there is no broadcast id. The listener is told through
     * an ERROR status with ERROR_LIVE_BROADCAST_INVALID, and false is returned so the caller
     * queues nothing.
     */
    private boolean isPreConditionSuccess(int task) {
        boolean status = true;
        if(mBroadcastId == null)
        {
            Log.e(TAG, "Can't perform operation without BroadcastId");
            Bundle bundle = new Bundle();
            bundle.putInt("errortype", ERROR_LIVE_BROADCAST_INVALID);
            sendErrorStatus(task, bundle);
            status = false;
        }
        return status;
    }

    @Override
    public void selectAccount(String accountName, Activity activity)
    {
        Log.d(TAG, "selectAccount with accountName " + accountName + " context " + activity);
        // A null name opens the account chooser. A missing or disabled activity is only logged,
        // and no status is sent.
        if(accountName == null)
        {
            try {
                mAccountInstance.chooseAccount(STATUS_SELECT_ACCOUNT, true, activity);
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "Activity not found or disabled " + ex);
            }
        } else {
            // A name not among the linked accounts ends selection through
            // sendCompleteMessage(false).
            if(mAccountInstance.getAllLinkedAccounts().contains(accountName)) {
                //If different account choose it as this account
                if (!accountName.equalsIgnoreCase(getSelectedAccount())) {
                    if(mContext != null)
                        FacebookEventData.clearLastEventDataFromPreference(mContext);
                    mAccountInstance.setAccount(accountName, false);
                }
                mAccountInstance.chooseAccount(STATUS_SELECT_ACCOUNT, false, activity);
            } else
                mAccountInstance.sendCompleteMessage(false);
        }
    }

    /**
     * Joins the id of each friend name with commas. For example ["Ann","Bob"] gives
     * "<annId>,<bobId>". An empty list returns null, so no "allow" key is sent. Iterating a null
     * list throws.
     */
    private String getFriendsListIds(List<String> friendsList)
    {
        StringBuilder userIds = new StringBuilder();
        boolean commaAppendFlag = true;
        for(String friendName : friendsList)
        {
            if(commaAppendFlag)
                commaAppendFlag = false;
            else
                userIds.append(",");
            userIds.append(mAccountInstance.getFriendsListId(friendName));
        }
        return (userIds.length() > 0) ? userIds.toString() : null;
    }

    /**
     * Called before each create is queued, giving every new event an empty read list, an empty
     * picture cache and no paging cursors.
     */
    private void resetAndInitializeCommentsVariables()
    {
        mCommentsReadList = new ArrayList<>();
        mCommentUserThumbnailMap = new HashMap<>();
        mNextCommentsPage = null;
        mPrevCommentsPage = null;
    }
}
