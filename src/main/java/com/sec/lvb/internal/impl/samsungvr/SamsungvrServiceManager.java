/*
 * Runs live broadcasts on a VR video service through SamsungvrApi. Public calls check that an
 * event exists, pack their arguments into a Bundle and queue a task. TaskHandler runs each task on
 * one background thread and reports SUCCESS or ERROR to the listener. The current UserLiveEvent,
 * its id and URLs, and mLastEvent are shared across tasks; mLastEvent mirrors the event's title,
 * description and privacy and is saved to preferences after each change. An event must be created
 * before update, start, stop, delete or the setters are accepted. Starting polls the event state
 * every five seconds until it is live, and statistics polling re-queues itself while enabled.
 */
package com.sec.lvb.internal.impl.samsungvr;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.msca.samsungvr.sdk.User;
import com.samsung.msca.samsungvr.sdk.UserLiveEvent;
import com.samsung.msca.samsungvr.sdk.UserVideo;
import com.sec.lvb.internal.LVBCustomException;
import com.sec.lvb.internal.LVBManagerBase;
import com.sec.lvb.internal.Util;
import com.sec.lvb.manager.ILVBManagerListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SamsungvrServiceManager has implemented Live Service API.
 * It manages event creation, querying and stopping live events and provides statistics.
 */

public final class SamsungvrServiceManager
            extends LVBManagerBase {

    protected static final String KEY_RESERVED_PREFERENCE = "SAMSUNGVR_RESERVED_PREFERENCE";

    /**
     * Privacy travels through this class as lowercase strings, not as these constants.
     * getPrivacyLevel matches only "private" and "unlisted", so any other string, including one
     * spelled after VR_ONLY or WEB_ONLY, reaches the service as PUBLIC.
     */
    public  enum PRIVACY_STATUS {PRIVATE, UNLISTED, PUBLIC, VR_ONLY, WEB_ONLY
    }

    /**
     * These are Bundle keys that carry values from the caller-side methods to TaskHandler, which
     * reads them back with data.getString or getSerializable under the same names.
     */
    private static final String FIELD_SAMSUNGVR_EVENT_TITLE = "samsungvr_event_title_field";
    private static final String FIELD_SAMSUNGVR_EVENT_DESCRIPTION = "samsungvr_event_description_field";
    private static final String FIELD_SAMSUNGVR_EVENT_PRIVACY = "samsungvr_event_privacy_field";
    private static final String FIELD_SAMSUNGVR_EVENT = "samsungvr_event_field";
    /**
     * Together with START_CHECK_TIME_DELAY this bounds the wait for a stream. The count runs from
     * 0 to 20, so the state is checked 21 times, 5000 ms apart. That is about 105 seconds after
     * startBroadcastEvent before ERROR_STREAM_INACTIVE is reported.
     */
    private static final int START_RETRY_MAX_COUNT = 20;
    private static final int START_CHECK_TIME_DELAY = 5000;
    /**
     * This is the process-wide manager handed out by getInstance. release clears it through
     * resetServiceInstance, so the next getInstance builds a fresh manager with its own thread.
     */
    private static SamsungvrServiceManager mInstance;
    private static String TAG = Util.getLogTag(SamsungvrServiceManager.class);
    /**
     * This wraps the signed-in account and supplies the User for every task. reset() replaces it,
     * so any code that keeps its own reference must not outlive a reset.
     */
    private SamsungvrAccount   mAccountInstance;
    private String mAppId;
    private String mAppSecret;
    /**
     * The id, ingestion URL and watch URL of the current event are copied from the UserLiveEvent
     * when it is created and cleared together by resetInfo.
     */
    private String mBroadcastId;
    private String mRtmpUrl;
    private String mWatchUri;
    /**
     * This counts the start checks that found the stream only connected or created.
     * startBroadcastEvent sets it to 0, and the handler compares it with START_RETRY_MAX_COUNT.
     */
    private int mStartRetryCnt;
    private int mStatsPollingTimeMs = CONSTANT_STATS_POLLING_TIME;
    /**
     * A null value means there is no usable event. isPreConditionSuccess and the handler refuse
     * every task except create while it is null. Start and statistics tasks replace it with the
     * freshly queried copy.
     */
    private UserLiveEvent mUserLiveEvent;
    /**
     * This is the local record of the event, saved to preferences after each successful change.
     * Update tasks fall back to its title and privacy for fields the caller left out.
     */
    private SamsungvrEventData mLastEvent;
    /**
     * This flag keeps the statistics chain alive. Each statistics run, and a start that finds the
     * stream live, re-queues the next poll only while it is true.
     */
    private boolean mFeedStatistics;

    /**
     * The thread is started before prepareHandler and initHandler, both of which take its looper.
     * So the task handler and the account work on the same background thread.
     */
    private SamsungvrServiceManager(Context context, String clientId, String appId, String appSecret) {
        super(context, clientId, SERVICE_SAMSUNGVR);
        mAppId = appId;
        mAppSecret = appSecret;
        mAccountInstance = SamsungvrAccount.getInstance( context, clientId, appId, appSecret );
        mTaskHandlerThread = new TaskHandlerThread("LVB_Samsungvr_Task_Handler_Thread");
        mTaskHandlerThread.start();
        mTaskHandlerThread.prepareHandler();
        mAccountInstance.initHandler(mTaskHandlerThread.getLooper());
    }

    /**
     * The manager is built only on the first call. Every call, including the first, then pushes
     * its context, client id, app id and secret into the instance and its account, so the latest
     * caller's values win for later tasks.
     */
    public static synchronized SamsungvrServiceManager getInstance( Context context,
                                                                 String clientId, String appId, String appSecret ) {
        if(mInstance == null){
            mInstance = new SamsungvrServiceManager(context, clientId, appId, appSecret);
        }

        mInstance.setContext( context );
        mInstance.setClientId( clientId );
        mInstance.setAppId( appId );
        mInstance.setAppSecret( appSecret );
        return mInstance;
    }

    @Override
    public void setListener(ILVBManagerListener listener) {
        // The same listener is handed to the account so that account-side results reach the caller
        // through one callback.
        super.setListener(listener);
        mAccountInstance.setListener(listener);
    }

    @Override
    public void setContext( Context context ) {
        super.setContext( context );
        mAccountInstance.setContext( context );
    }

    @Override
    public void setClientId( String clientId ) {
        super.setClientId( clientId );
        mAccountInstance.setClientId( clientId );
    }

    /**
     * The stored copy is what reset() uses to rebuild the account, so it must stay in step with
     * the account's own value.
     */
    private synchronized void setAppSecret( String appSecret ) {
        mAppSecret = appSecret;
        mAccountInstance.setAppSecret( appSecret );
    }

    private synchronized void setAppId( String appId ) {
        mAppId = appId;
        mAccountInstance.setAppId( appId );
    }

    /**
     * Unlike the other event calls, this one has no precondition, because it is how an event first
     * comes to exist. The handler drops any current event locally and creates a new one. The
     * values are cast to the type each key expects, so a value of the wrong type throws
     * ClassCastException here on the caller's thread.
     */
    @Override
    public void createBroadcastEvent(Map<Integer, Object> infoList) {
        SamsungvrEventRequest eventObj = new SamsungvrEventRequest();
        // This default title is used unless the map holds PARAM_BROADCAST_TITLE. For example, with
        // no title given, an account named "ann" gets "ann's live event ".
        eventObj.setBroadcastTitle(mAccountInstance.getAccountName() + "'s live event ");
        if ( infoList != null ) {
            Iterator<Map.Entry<Integer, Object>> iterator = infoList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Object> item = iterator.next();
                int key = item.getKey();
                switch (key) {
                    case PARAM_BROADCAST_TITLE:
                        eventObj.setBroadcastTitle((String)item.getValue());
                        break;
                    case PARAM_BROADCAST_DESCRIPTION:
                        eventObj.setBroadcastDescription((String)item.getValue());
                        break;
                    case PARAM_PRIVACY:
                        eventObj.setPrivacyStatus((String)item.getValue());
                        break;
                    case PARAM_BROADCAST_PROTOCOL:
                        eventObj.setProtocol((String)item.getValue());
                        break;
                    case PARAM_VIDEO_STEREOSCOPY:
                        eventObj.setVideoStereoscopy((String)item.getValue());
                        break;
                    case PARAM_CAMERA_META:
                        eventObj.setCameraMetadata((UserVideo.G360CameraMetadata)item.getValue());
                        break;
                    case PARAM_STREAM_QUALITY:
                        eventObj.setStreamQuality((UserLiveEvent.StreamQuality)item.getValue());
                        break;
                    default:
                        // Unknown keys are only logged; the event is still created from the fields
                        // that were recognised.
                        Log.d(TAG, "Parameter not supported "+ key);
                }
            }
        }
        Bundle data = new Bundle();
        // The generation is bumped before the create task is queued. The handler reads
        // generation_field from each task's data and only reports results for which
        // isSameGeneration holds.
        mGeneration++;
        // The whole request travels as one Serializable, so the handler sees the values as they
        // were when this call was made.
        data.putSerializable(FIELD_SAMSUNGVR_EVENT, eventObj);
        composeAndInitiateTask(STATUS_CREATE_EVENT, 0, data);
    }

    @Override
    public void updateBroadcastEvent(Map<Integer, Object>infoList) {
        if (!isPreConditionSuccess(STATUS_UPDATE_EVENT)) {
            return;
        }
        Bundle data = new Bundle();
        if ( infoList != null ) {
            Iterator<Map.Entry<Integer, Object>> iterator = infoList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Object> item = iterator.next();
                int key = item.getKey();
                switch (key) {
                    case PARAM_BROADCAST_TITLE:
                        data.putString(FIELD_SAMSUNGVR_EVENT_TITLE, (String) item.getValue());
                        break;
                    case PARAM_BROADCAST_DESCRIPTION:
                        data.putString(FIELD_SAMSUNGVR_EVENT_DESCRIPTION, (String)item.getValue());
                        break;
                    case PARAM_PRIVACY:
                        data.putString(FIELD_SAMSUNGVR_EVENT_PRIVACY, (String)item.getValue());
                        break;
                    default:
                        Log.d(TAG, "Parameter not supported "+ key);
                }
            }
        }
        composeAndInitiateTask(STATUS_UPDATE_EVENT, 0, data);
    }

    @Override
    public void startBroadcastEvent() {
        Log.d(TAG, "startEvent broadcastId = " + mBroadcastId);
        if (!isPreConditionSuccess(STATUS_START_EVENT)) {
            return;
        }
        if (mListener != null) {
            mListener.setStartBroadCastEventTimeMS(System.currentTimeMillis());
        } else {
            Log.w(TAG, "Can't start event without mListener");
        }
        mStartRetryCnt = 0;
        // it is for checking a stream status
        composeAndInitiateTask(STATUS_START_EVENT, START_CHECK_TIME_DELAY);
    }

    @Override
    public void stopBroadcastEvent() {
        Log.d(TAG, "stopEvent broadcastId = " + mBroadcastId);
        if (!isPreConditionSuccess(STATUS_END_EVENT)) {
            return;
        }
        if (mListener != null) {
            mListener.setStopBroadCastEventTimeMS(System.currentTimeMillis());
        } else {
            Log.w(TAG, "Can't stop event without mListener");
        }
        composeAndInitiateTask(STATUS_END_EVENT, 0);
    }

    @Override
    public void deleteBroadcastEvent() {
        Log.d(TAG, "deleteBroadcastEvent broadcastId = " + mBroadcastId);
        if (!isPreConditionSuccess(STATUS_DELETE_EVENT)) {
            return;
        }
        composeAndInitiateTask(STATUS_DELETE_EVENT, 0);
    }

    @Override
    public void getInfoAsync(int key, Map<Integer,Object> infoList) {
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mAccountInstance.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void updateBroadcastEvent(int key, String value)
    {
        switch (key){
            case PARAM_PRIVACY:
                setLiveEventPrivacy(value);
                break;
            case PARAM_BROADCAST_TITLE:
                setBroadcastTitle(value);
                break;
            case PARAM_BROADCAST_DESCRIPTION:
                setBroadcastDescription(value);
                break;
            case PARAM_CDN_FORMAT:
                if (isPreConditionSuccess(STATUS_SET_FORMAT)) {
                    Bundle data = new Bundle();
                    data.putString("liveurl", mWatchUri);
                    data.putString("ingestionurl", mRtmpUrl);
                    sendSuccessStatus(STATUS_SET_FORMAT, 0, data);
                }
                break;
            default:
                // Any other key is answered with an unsupported-operation error for the matching
                // set task instead of being ignored.
                sendUnsupportedOperationError(Util.getTaskForSetParam(key));
                Log.d(TAG, "Parameter update not supported");
        }
    }

    @Override
    public synchronized void reset() {
        mAccountInstance.resetAccount();
        SamsungvrAccount.resetInstance();
        mAccountInstance = SamsungvrAccount.getInstance(mContext, mClientId, mAppId, mAppSecret);
        mAccountInstance.initHandler(mTaskHandlerThread.getLooper());
        mAccountInstance.setListener(mListener);
    }

    private static synchronized void resetServiceInstance() {
        mInstance = null;
    }

    /**
     * The precondition runs on the caller's thread, so a missing event is reported at once and
     * nothing is queued; the same holds for the title and description setters below.
     */
    private void setLiveEventPrivacy( String privacy) {
        if (!isPreConditionSuccess(STATUS_SET_PRIVACY)) {
            return;
        }
        Bundle data = new Bundle();
        data.putString(FIELD_SAMSUNGVR_EVENT_PRIVACY, privacy);
        composeAndInitiateTask(STATUS_SET_PRIVACY, 0, data);
    }

    private void setBroadcastTitle( String title) {
        if (!isPreConditionSuccess(STATUS_SET_TITLE)) {
            return;
        }
        Bundle data = new Bundle();
        data.putString(FIELD_SAMSUNGVR_EVENT_TITLE, title);
        composeAndInitiateTask(STATUS_SET_TITLE, 0, data);
    }

    private void setBroadcastDescription( String title) {
        if (!isPreConditionSuccess(STATUS_SET_DESCRIPTION)) {
            return;
        }
        Bundle data = new Bundle();
        data.putString(FIELD_SAMSUNGVR_EVENT_DESCRIPTION, title);
        composeAndInitiateTask(STATUS_SET_DESCRIPTION, 0, data);
    }

    @Override
    public void receiveEventStatistics(boolean enable, int pollingIntervalMs) {
        Log.d(TAG, "receiveEventStatistics " + enable + " pollingInterval " + pollingIntervalMs);
        mStatsPollingTimeMs = pollingIntervalMs;
        if (mFeedStatistics != enable) {
            mFeedStatistics = enable;
            if (mFeedStatistics) {
                    composeAndInitiateTask(STATUS_STATISTICS, mStatsPollingTimeMs);
            } else if (mTaskHandlerThread != null) {
                mTaskHandlerThread.getHandler().removeMessages(STATUS_STATISTICS);
            }
        }
    }

    @Override
    public void receiveLiveChatFeed(boolean enable, int pollingIntervalMs) {
        Log.d(TAG, "receiveLiveChatFeed " + enable + " pollingInterval " + pollingIntervalMs);
        // Live chat is not offered here; every call is answered with an unsupported-operation
        // error whatever the arguments.
        sendUnsupportedOperationError(STATUS_LIVE_CHAT_FEED);
    }

    @Override
    public List<String> getAccounts() {
        return mAccountInstance.getAccounts();
    }

    @Override
    public String getSelectedAccount() {
        return mAccountInstance.getAccountName();
    }

    @Override
    public void selectAccount(String accountName, Activity activity) {

        if (accountName == null) {
            Log.d(TAG, "selectAccount with accountName NULL and context " + activity);
        } else {
            Log.d(TAG, "selectAccount with context " + activity);
        }

        if (accountName == null) {
            // account chooser
            try {
                mAccountInstance.chooseAccount(activity);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Activity not found or disabled "+ e);
            }
        } else if (!accountName.equalsIgnoreCase(mAccountInstance.getAccountName())) {
            mAccountInstance.resetAccount();
            mAccountInstance.setAccount(accountName, true);
        }
    }

    @Override
    public void release() {
        Log.d(TAG, "release");

        mTaskHandlerThread.getHandler().removeCallbacksAndMessages(null);
        mTaskHandlerThread.quitSafely();

        mListener = null;
        SamsungvrAccount.resetInstance();
        resetServiceInstance();
        Log.d(TAG, "release completed");
    }

    /**
     * Every task runs here, one at a time on the background thread. Each result is reported to
     * mListener with the task id, unless its generation is stale.
     */
    final class TaskHandler extends LVBManagerBase.BaseTaskHandler {
        public TaskHandler(Looper looper) {
            super( looper );
        }

        /**
         * The match is exact and case-sensitive, so "Private" or "public-only" both fall through
         * to PUBLIC.
         */
        private UserVideo.Permission getPrivacyLevel( String privacyStatus) {
            UserVideo.Permission value;
            if (privacyStatus.equals("private")) {
                value = UserVideo.Permission.PRIVATE;
            } else if (privacyStatus.equals("unlisted")) {
                value = UserVideo.Permission.UNLISTED;
            } else {
                value = UserVideo.Permission.PUBLIC;
            }
            return value;
        }

        @Override
        public void handleMessage( Message msg ) {
            // Tasks shared by all services are passed to the base handler; only this service's
            // event tasks are handled below.
            if (isCommonTask(msg)) {
                super.handleMessage(msg);
            } else {
                int taskId = msg.what;

                // Statistics polls repeat every interval, so they are left out of this log to keep
                // it readable.
                if (taskId != STATUS_STATISTICS) {
                    Log.i( TAG, "SamsungvrTask doInBackground key: " + taskId );
                }
                Bundle resultData = new Bundle();

                // Every task except create needs a live event object. A delete or a failed create
                // leaves it null, so any later task ends here with ERROR_LIVE_BROADCAST_INVALID.
                if (taskId != STATUS_CREATE_EVENT && mUserLiveEvent == null) {
                    Log.e(TAG, "user live event is null.");
                    resultData.putInt("errortype", ERROR_LIVE_BROADCAST_INVALID);
                    sendErrorStatus(taskId, resultData);
                } else {
                    // Each result except create's carries the current watch URL; create sets its
                    // URLs itself inside its branch.
                    if (taskId != STATUS_CREATE_EVENT ) {
                        resultData.putString("liveurl", mWatchUri);
                    }
                    Bundle data = msg.getData();
                    int generationId = data.getInt("generation_field");
                    try {
                        // The account and credits checks run for every task, including stop,
                        // delete and statistics. Their errortype is set before throwing, so the
                        // catch block reports it with the error.
                        User user = mAccountInstance.getUser(false);
                        if (user == null) {
                            Log.d(TAG, "Something wrong with account");
                            resultData.putInt("errortype", ERROR_INVALID_ACCOUNT);
                            throw new LVBCustomException("Invalid account");
                        }

                        // Exactly zero credits is refused; any other value lets the task go on.
                        if ( user.getUploadCredits() == 0) {
                            Log.d(TAG, "Insufficient credits");
                            resultData.putInt("errortype", ERROR_INSUFFICIENT_CREDITS);
                            throw new LVBCustomException("Insufficient credits");
                        }

                        Log.d(TAG, "Authenticated user is " + user.getName());

                        switch (taskId) {
                            case STATUS_CREATE_EVENT:
                            {
                                // Clearing first makes the null check below pass, so each create
                                // makes a new event. Any previous event is only forgotten locally;
                                // it is not finished or deleted here.
                                resetInfo();
                                SamsungvrEventRequest eventRequest = (SamsungvrEventRequest) data.getSerializable(FIELD_SAMSUNGVR_EVENT);
                                if (mUserLiveEvent == null && eventRequest != null) {
                                    mUserLiveEvent = SamsungvrApi.createLiveEvent(user,
                                            eventRequest.getBroadcastTitle(),
                                            eventRequest.getBroadcastDescription(),
                                            getPrivacyLevel(eventRequest.getPrivacyStatus()),
                                            getProtocol( eventRequest.getProtocol()),
                                            getVideoStereoScopy( eventRequest.getVideoStereoscopy()),
                                            eventRequest.getCameraMetadata(),
                                            eventRequest.getStreamQuality());
                                    // mLastEvent is built only in this branch, right after
                                    // mUserLiveEvent is set. So any later task that gets past the
                                    // null-event check finds mLastEvent present.
                                    mLastEvent = new SamsungvrEventData();
                                    mBroadcastId = mUserLiveEvent.getId();
                                    mRtmpUrl = mUserLiveEvent.getProducerUrl();
                                    mWatchUri = mUserLiveEvent.getViewUrl();

                                    mLastEvent.setBroadcastTitle(mUserLiveEvent.getTitle());
                                    mLastEvent.setBroadcastDescription(mUserLiveEvent.getDescription());
                                    mLastEvent.setBroadcastId(mBroadcastId);
                                    mLastEvent.setPrivacyStatus(eventRequest.getPrivacyStatus());
                                    mLastEvent.setIngestionUrl(mRtmpUrl);
                                    mLastEvent.setWatchUrl(mWatchUri);
                                    mLastEvent.saveItselfToPreference(mContext);
                                }
                                // The URLs come from mLastEvent. If no request was found in the
                                // data, this still returns the record of an earlier event made in
                                // this process.
                                if ( mLastEvent != null ) {
                                    resultData.putString("liveurl", mLastEvent.getWatchUrl());
                                    resultData.putString("ingestionurl", mLastEvent.getIngestionUrl());
                                }
                            }
                            break;
                            case STATUS_END_EVENT:
                                // Pending start checks and statistics polls are cancelled first,
                                // so none of them run against the event after it has been
                                // finished.
                                mTaskHandlerThread.getHandler().removeMessages(STATUS_START_EVENT);
                                mTaskHandlerThread.getHandler().removeMessages(STATUS_STATISTICS);

                                if (!SamsungvrApi.finishUserLiveEvent( mUserLiveEvent, UserLiveEvent.FinishAction.ARCHIVE)) {
                                    throw new LVBCustomException("Live stop request failed");
                                }
                                break;
                            case STATUS_DELETE_EVENT:
                                if (!SamsungvrApi.deleteUserLiveEvent(mUserLiveEvent)) {
                                    throw new LVBCustomException("Delete Live request failed");
                                }
                                // The event object is only dropped after the service confirms the
                                // delete; the other local fields are cleared after the catch
                                // blocks.
                                mUserLiveEvent = null;
                                break;
                            case STATUS_START_EVENT:
                            {
                                // A non-null query result replaces the event. A null result keeps
                                // the previous event and leaves the state UNKNOWN, which fails below.
                                UserLiveEvent queriedEvent = SamsungvrApi.queryUserLiveEvent(mUserLiveEvent);
                                UserLiveEvent.State eventState = UserLiveEvent.State.UNKNOWN;
                                if ( queriedEvent != null ) {
                                    mUserLiveEvent = queriedEvent;
                                    eventState = mUserLiveEvent.getState();
                                    Log.d(TAG, "Live event current state is " + eventState);
                                }
                                Bundle tempData = new Bundle();
                                tempData.putInt("generation_field", generationId);
                                // A live stream reports success here directly, because the shared
                                // success report below skips start tasks. Statistics polling
                                // begins only if it is enabled and no poll is already queued.
                                if (eventState == UserLiveEvent.State.LIVE_ACTIVE) {
                                    if(mListener != null && isSameGeneration(generationId) ) {
                                        mListener.onReceiveEventStatus(STATUS_START_EVENT, SUCCESS, resultData);
                                    }
                                    if (mFeedStatistics && !mTaskHandlerThread.getHandler().hasMessages(STATUS_STATISTICS)) {
                                        composeAndInitiateTask(STATUS_STATISTICS, mStatsPollingTimeMs, tempData);
                                    }
                                } else if (mStartRetryCnt == START_RETRY_MAX_COUNT) {
                                    Log.d(TAG, "Fail to startEvent for stream status.");
                                    resultData.putInt("errortype", ERROR_STREAM_INACTIVE);
                                    throw new LVBCustomException("Stream is inactive");
                                } else if (eventState == UserLiveEvent.State.LIVE_CONNECTED
                                        || eventState == UserLiveEvent.State.LIVE_CREATED) {
                                    mStartRetryCnt++;
                                    composeAndInitiateTask(STATUS_START_EVENT, START_CHECK_TIME_DELAY, tempData);
                                } else {
                                    Log.d(TAG, "Stream is error status.");
                                    throw new LVBCustomException("Stream status in unknown");
                                }
                            }
                                break;

                            case STATUS_SET_PRIVACY:

                                // A null value is flagged ERROR_INVALID_VALUE. A refusal from the
                                // service throws without an errortype unless the exception carries
                                // its own code. The local record is only changed after the service
                                // accepts the change.
                                String permission = data.getString(FIELD_SAMSUNGVR_EVENT_PRIVACY);
                                if (permission == null || !SamsungvrApi.setUserLiveEventPermission(mUserLiveEvent, getPrivacyLevel(permission) )) {
                                    if ( permission == null ) {
                                        resultData.putInt("errortype", ERROR_INVALID_VALUE);
                                    }
                                    throw new LVBCustomException("Invalid privacy status " + permission + " or setting the privacy failed");
                                }
                                mLastEvent.setPrivacyStatus(permission);
                                mLastEvent.saveItselfToPreference(mContext);
                                break;
                            case STATUS_SET_TITLE:
                                String title = data.getString(FIELD_SAMSUNGVR_EVENT_TITLE);
                                if (title == null || !SamsungvrApi.setUserLiveEventTitle(mUserLiveEvent, title)) {
                                    if ( title == null ) {
                                        resultData.putInt("errortype", ERROR_INVALID_VALUE);
                                    }
                                    throw new LVBCustomException("Invalid title or setting failed "+ title);
                                }
                                mLastEvent.setBroadcastTitle(title);
                                mLastEvent.saveItselfToPreference(mContext);
                                break;
                            case STATUS_SET_DESCRIPTION:
                                String description = data.getString(FIELD_SAMSUNGVR_EVENT_DESCRIPTION);
                                if (description == null || !SamsungvrApi.setUserLiveEventDescription(mUserLiveEvent, description)) {
                                    if ( description == null ) {
                                        resultData.putInt("errortype", ERROR_INVALID_VALUE);
                                    }
                                    throw new LVBCustomException("Invalid description or setting failed "+ description);
                                }
                                mLastEvent.setBroadcastDescription(description);
                                mLastEvent.saveItselfToPreference(mContext);
                                break;

                            case STATUS_UPDATE_EVENT:
                                {
                                    // Missing fields are filled so the service always gets all
                                    // three. Title and privacy keep the last saved values and
                                    // description resets to "". The record is saved only after the
                                    // service accepts all three.
                                    String updatedTitle = data.getString(FIELD_SAMSUNGVR_EVENT_TITLE);
                                    String updatedDescription = data.getString(FIELD_SAMSUNGVR_EVENT_DESCRIPTION);
                                    String updatedPrivacy = data.getString(FIELD_SAMSUNGVR_EVENT_PRIVACY);
                                    if (updatedTitle == null ) {
                                        updatedTitle = mLastEvent.getBroadcastTitle();
                                    }
                                    if (updatedDescription == null) {
                                        updatedDescription = "";
                                    }
                                    if (updatedPrivacy == null ) {
                                        updatedPrivacy = mLastEvent.getPrivacyStatus();
                                    }
                                    if (updatedTitle == null || updatedDescription == null || updatedPrivacy == null
                                            || !SamsungvrApi.updateUserLiveEvent( mUserLiveEvent, updatedTitle, updatedDescription, getPrivacyLevel( updatedPrivacy) )) {
                                        if (updatedTitle == null || updatedDescription == null || updatedPrivacy == null) {
                                            resultData.putInt("errortype", ERROR_INVALID_VALUE);
                                        }
                                        throw new LVBCustomException("Invalid description or setting failed "+ updatedDescription);
                                    }
                                    mLastEvent.setPrivacyStatus( updatedPrivacy );
                                    mLastEvent.setBroadcastTitle( updatedTitle );
                                    mLastEvent.setBroadcastDescription(updatedDescription);
                                    mLastEvent.saveItselfToPreference(mContext);
                                }
                                break;

                            case STATUS_STATISTICS:
                                // If the query returns null, the result has no counts but is still
                                // reported as success, and the next poll is queued.
                                UserLiveEvent userLiveEvent = SamsungvrApi.queryUserLiveEvent(mUserLiveEvent);
                                if ( userLiveEvent != null ) {
                                    mUserLiveEvent = userLiveEvent;
                                    // A taken-down event throws, and the catch returns before the
                                    // re-queue below, so this ends the polling chain. Any other
                                    // exception in this task also ends it.
                                    if ( mUserLiveEvent.hasTakenDown() ) {
                                        resultData.putInt("errortype", ERROR_CONTENT_BLOCKED);
                                        throw new LVBCustomException("Content is blocked");
                                    } else {
                                        String viewCount = "" + String.valueOf(userLiveEvent.getViewerCount());
                                        Log.d(TAG, "View count is " + viewCount);
                                        resultData.putString("viewcount", viewCount);
                                        // The reaction counts come back as strings in one array,
                                        // read by the ordinal of SamsungvrApi.REACTIONS_INDEX.
                                        String[] reactions = SamsungvrApi.getReactionCount(mUserLiveEvent);
                                        if (reactions != null) {
                                            resultData.putString("likecount", reactions[SamsungvrApi.REACTIONS_INDEX.LIKES.ordinal()]);
                                            resultData.putString("dislikecount", reactions[SamsungvrApi.REACTIONS_INDEX.DISLIKES.ordinal()]);
                                            resultData.putString("lovecount", reactions[SamsungvrApi.REACTIONS_INDEX.HAPPY.ordinal()]);
                                            resultData.putString("wowcount", reactions[SamsungvrApi.REACTIONS_INDEX.WOW.ordinal()]);
                                            resultData.putString("sadcount", reactions[SamsungvrApi.REACTIONS_INDEX.SAD.ordinal()]);
                                            resultData.putString("angrycount", reactions[SamsungvrApi.REACTIONS_INDEX.ANGRY.ordinal()]);
                                            resultData.putString("sickcount", reactions[SamsungvrApi.REACTIONS_INDEX.SICK.ordinal()]);
                                            resultData.putString("scaredcount", reactions[SamsungvrApi.REACTIONS_INDEX.SCARED.ordinal()]);
                                        }
                                    }
                                }
                                // The hasMessages guard keeps a single polling chain alive even
                                // when both the start path and this branch try to queue the next
                                // poll.
                                if (mFeedStatistics && !mTaskHandlerThread.getHandler().hasMessages(STATUS_STATISTICS)) {
                                    Bundle tempData = new Bundle();
                                    tempData.putInt("generation_field", generationId);
                                    composeAndInitiateTask(STATUS_STATISTICS, mStatsPollingTimeMs, tempData);
                                }
                                break;
                            case STATUS_LIVE_CHAT_FEED:
                            {

                            }
                            break;
                            default:
                                Log.d(TAG, "Unsupported Task " + taskId);
                                break;
                        }

                        if (mListener != null) {
                            // the start task reports its own success once the stream is live
                            if( taskId != STATUS_START_EVENT && isSameGeneration(generationId) ) {
                                mListener.onReceiveEventStatus(taskId, SUCCESS, resultData);
                            }
                        }
                    } catch (LVBCustomException e) {
                        Log.d(TAG, "LVBCustomException occurred " + e);
                        if (e.getErrorCode() != -1) {
                            resultData.putInt("errortype", e.getErrorCode());
                        }
                        if (mListener != null && isSameGeneration(generationId) ) {
                            mListener.onReceiveEventStatus( taskId, ERROR, resultData);
                        }
                        if( taskId != STATUS_DELETE_EVENT ) {
                            return;
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Exception occurred " + e);
                        if (mListener != null && isSameGeneration(generationId) ) {
                            mListener.onReceiveEventStatus( taskId, ERROR, resultData);
                        }
                        if( taskId != STATUS_DELETE_EVENT ) {
                            return;
                        }
                    }

                    // Delete clears the local id, URLs and event object whether or not the service
                    // call succeeded, which makes later tasks fail the null-event check.
                    if (taskId == STATUS_DELETE_EVENT) {
                        resetInfo();
                    }
                }
            }
        }

        /**
         * mLastEvent is left untouched here, so its saved title, privacy and URLs outlive the
         * event they describe.
         */
        private void resetInfo() {
            Log.d(TAG, "reset");
            mBroadcastId = null;
            mRtmpUrl = null;
            mWatchUri = null;
            mUserLiveEvent = null;
        }
    }

    /**
     * This thread builds this service's TaskHandler on its own looper. The constructor calls
     * prepareHandler only after start.
     */
    final class TaskHandlerThread extends BaseTaskHandlerThread{

        public TaskHandlerThread(String name) {
            super(name);
        }

        @Override
        public void prepareHandler() {
            mTaskHandler = new TaskHandler(getLooper());
        }
    }

    /**
     * The strings must match exactly; any other string keeps DEFAULT.
     */
    private UserVideo.VideoStereoscopyType getVideoStereoScopy(String value) {
        UserVideo.VideoStereoscopyType videoStereoScopyType = UserVideo.VideoStereoscopyType.DEFAULT;
        if(value.equals("dual-fisheye")) {
            videoStereoScopyType = UserVideo.VideoStereoscopyType.DUAL_FISHEYE;
        } else if(value.equals("left-right-sterescopy")) {
            videoStereoScopyType = UserVideo.VideoStereoscopyType.LEFT_RIGHT_STEREOSCOPIC;
        } else if(value.equals("monoscopic")) {
            videoStereoScopyType = UserVideo.VideoStereoscopyType.MONOSCOPIC;
        } else if(value.equals("top-bottom-stereoscopy")) {
            videoStereoScopyType = UserVideo.VideoStereoscopyType.TOP_BOTTOM_STEREOSCOPIC;
        } else if(value.equals("experimental-stereoscopy")) {
            videoStereoScopyType = UserVideo.VideoStereoscopyType.EXPERIMENTAL;
        }
        return videoStereoScopyType;
    }

    /**
     * The constant is on the left of each equals, so a null value takes the else branch. Both null
     * and an unknown name select RTMP.
     */
    private  UserLiveEvent.Source getProtocol(String value){
        UserLiveEvent.Source protocol;
        if ("RTMP".equals(value)){
            Log.d(TAG, "selected protocol : RTMP");
            protocol = UserLiveEvent.Source.RTMP;
        } else if ("SEGMENTED_TS".equals(value)) {
            Log.d(TAG, "selected protocol : SEGMENTED_TS");
            protocol = UserLiveEvent.Source.SEGMENTED_TS;
        } else {
            Log.d(TAG, "selected protocol : Not assist");
            protocol = UserLiveEvent.Source.RTMP;
        }
        return protocol;
    }

    /**
     * This runs on the caller's thread and only tests for a current event. On failure it reports
     * ERROR_LIVE_BROADCAST_INVALID for the given task at once and returns false, so the caller
     * queues nothing.
     */
    private boolean isPreConditionSuccess(final int taskId) {
        boolean success = true;
        if ( mUserLiveEvent == null ) {
            Log.e( TAG, "Can't perform operation without User Live event" );
            Bundle data = new Bundle();
            data.putInt("errortype", ERROR_LIVE_BROADCAST_INVALID);
            sendErrorStatus(taskId, data);
            success = false;
        }
        return success;
    }

    @Override
    public void setIsProdServer( boolean isProdServer) {
        mAccountInstance.setIsProdServer( isProdServer );
    };

    @Override
    public void sendBroadcastDataToHttp(byte[] byteArray, UserLiveEvent.Result.UploadSegmentAsBytes cb, Object objectTag) {
        mUserLiveEvent.uploadSegmentAsBytes(byteArray, cb, null, objectTag);
    }

    @Override
    public void cancelBroadcastDataToHttp(Object objectTag) {
        mUserLiveEvent.cancelUploadSegment( objectTag);
    }
}
