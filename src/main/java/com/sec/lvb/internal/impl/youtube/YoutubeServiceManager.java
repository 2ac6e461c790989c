/*
 * Drives a YouTube live broadcast for the LVB manager. It creates or reuses a broadcast with its
 * bound stream, edits the broadcast's settings, starts it once the stream is receiving video, then
 * polls statistics and chat until the broadcast is ended or deleted. Each public call runs on the
 * caller's thread, checks that a broadcast id is known, and queues a YouTubeLiveTask or
 * GetChatMessagesTask with a task code, an argument and the current generation. The tasks call
 * YouTubeApi through a client built for each run, update the shared broadcast fields and report
 * through mListener. Polling runnables are posted on a main-looper Handler, and each one queues a
 * fresh task that may post it again.
 */
package com.sec.lvb.internal.impl.youtube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.sec.lvb.internal.LVBCustomException;
import com.sec.lvb.internal.LVBManagerBase;
import com.sec.lvb.internal.Util;
import com.sec.lvb.internal.impl.youtube.model.ChatMessageListResponse;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.model.ChatMessageList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;

/**
 * The single instance is kept in mInstance and rebuilt by getInstance after release bumps the age
 * counter. Broadcast state lives in instance fields. Background tasks write these fields and
 * main-thread runnables read them. Only the task bodies and the release teardown share mLock.
 */
public final class YoutubeServiceManager extends LVBManagerBase {
    /**
     * Out-of-band redirect value. Together with the loopback value it forms REDIRECT_URIs, which
     * the credential built in YouTubeLiveTask registers as its allowed redirect targets.
     */
    public static final String APPLICATION_REDIRECT_URL_TITLE = "urn:ietf:wg:oauth:2.0:oob";
    public static final String KEY_ACCESS_TOKEN = "accesstoken";
    public static final String KEY_REFRESH_TOKEN = "refreshtoken";
    public static final String CODE = "code";
    public static final String CLIENT_ID = "client_id";
    public static final String REDIRECT_URI = "redirect_uri";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String GRANT_TYPE = "grant_type";
    public static final String AUTHORIZATION_CODE = "authorization_code";
    public static final String GOOGLE_OAUTH_FLOW_URL = "https://accounts.google.com/o/oauth2/auth?" +
            "client_id=YOUTUBE_CURRENT_ACCOUNT&redirect_uri=urn" +
            ":ietf:wg:oauth:2.0:oob&scope=https://www.googleapis.com/auth/youtube%20profile&response_type=code&access_type=offline";
    public static final String GOOGLE_OAUTH_FLOW_COMPLETE_URL = "https://accounts.google.com/o/oauth2/approval";
    public static final String GOOGLE_ACCESS_TOKEN_REQUEST_URL = "https://www.googleapis.com/oauth2/v4/token";
    public static final String GOOGLE_ACCESS_AUTH_REQUEST_URL = "https://accounts.google.com/o/oauth2/v2/auth";
    public static final String YOUTUBE_LIVE_OPTION_SIGNUP_COMPLETE_URL = "https://m.youtube.com/";
    public static final String YOUTUBE_LIVE_OPTION_SIGNUP_URL = "https://m.youtube.com/live_streaming_signup";
    public static final String KEY_RESERVED_PREFERENCE = "RESERVED_PREFERENCE";
    public static final String KEY_RESERVED_EVENT = "RESERVED_EVENT";
    public static final String APPLICATION_REDIRECT_URL_QUERY_PARAM = "http://localhost";
    public static final String EVENT_STATUS_UPCOMING = "upcoming";
    public static final String EVENT_STATUS_ALL = "all";
    public static final String EVENT_STATUS_ACTIVE = "active";
    public static final String EVENT_STATUS_COMPLETED = "complete";
    /**
     * Index positions into the array returned by YouTubeApi.getStatisticsCount, read in the
     * STATISTICS task: 0 is likes, 1 is dislikes and 2 is current viewers. END, at 3, is one past
     * the last index.
     */
    public static final int RETURN_COUNT_TYPE_LIKE = 0;
    public static final int RETURN_COUNT_TYPE_DISLIKE = 1;
    public static final int RETURN_COUNT_TYPE_CURRENT_VIEWER = 2;
    public static final int RETURN_COUNT_TYPE_END = 3;
    /**
     * Broadcast progress as tracked here: NOT_CREATED after resetInfo, CREATING once a create is
     * requested, CREATED_AND_AWAITING_START after creation, STARTING and START_ACTIVE while the
     * start task checks the stream, START_SUCCESS once the lifecycle reads live, and ENDING once
     * the end task runs. ENDING makes queued start and lifecycle tasks return early.
     */
    private static final int EVENT_STATE_NOT_CREATED = 0;
    private static final int EVENT_STATE_CREATING = 1;
    private static final int EVENT_STATE_CREATED_AND_AWAITING_START = 2;
    private static final int EVENT_STATE_STARTING = 3;
    private static final int EVENT_STATE_START_ACTIVE = 4;
    private static final int EVENT_STATE_START_SUCCESS = 5;
    private static final int EVENT_STATE_ENDING = 6;
    /**
     * Timings in milliseconds. The first start check runs 8000 ms after startBroadcastEvent, and
     * later checks run every 500 ms while the stream is not yet active. The lifecycle is polled
     * every 1500 ms while the broadcast is starting. A resumed live broadcast waits 5000 ms before
     * its pollers start.
     */
    private static final int START_CHECK_TIME_MILLIS = 500;
    private static final int START_CHECK_TIME_DELAY = 8000;
    private static final int LIVE_CHECK_TIME_DELAY = 5000;
    private static final int LIVE_CHECK_TIME_MILLIS = 1500;
    /**
     * The start task gives up with ERROR_STREAM_INACTIVE when mStartRetryCnt reaches this value.
     * At 500 ms spacing, that is at least about ten seconds of retries after the first 8000 ms
     * wait.
     */
    private static final int START_RETRY_MAX_COUNT = 20;
    /**
     * Applied to every YouTube request by setHttpTimeout, both for connecting and for reading.
     */
    private static final int HTTP_CONNECTION_TIMEOUT = 15000;
    private static final int HTTP_READ_TIMEOUT = 15000;
    /**
     * Held by every YouTubeLiveTask for its whole run and by the release teardown thread. Teardown
     * therefore waits for a running task, and tasks never interleave their writes to the shared
     * broadcast fields.
     */
    private static final Object mLock = new Object();
    protected static final String[] REDIRECT_URIs = new String[] {
        APPLICATION_REDIRECT_URL_TITLE, APPLICATION_REDIRECT_URL_QUERY_PARAM
    };

    /**
     * Shared by every YouTube client and credential this class builds. Being static, one transport
     * and one JSON factory serve all tasks and any rebuilt instance.
     */
    protected static final HttpTransport sTransport = AndroidHttp.newCompatibleTransport();
    protected static final JsonFactory sJsonFactory = new GsonFactory();
    private static String TAG = Util.getLogTag(YoutubeServiceManager.class);
    /**
     * Static, so the value given to the most recent constructor decides which account object every
     * instance uses. Calling getInstance on a live instance with a different flag leaves the flag
     * unchanged unless the instance is rebuilt.
     */
    private static boolean USE_WEB_LOGIN = true;
    private static YoutubeServiceManager mInstance;
    /**
     * Records the counter value when the current instance was built. release increments the
     * counter, so hasAgeChanged turns true and getInstance builds a new instance. Example: an
     * instance built at 0, then release makes the counter 1, then the next getInstance sees 0 != 1
     * and rebuilds with age 1.
     */
    private static int sServiceAge = 0;
    private static AtomicInteger sServiceAgeCounter = new AtomicInteger();
    /**
     * Main-looper handler that runs the polling runnables. It is null until createBroadcastEvent
     * or resumeBroadcastEvent runs, and while it is null no start check or poll is ever scheduled.
     */
    private Handler mHandler;
    private boolean mFeedStatistics;
    /**
     * Delay before each statistics poll. receiveEventStatistics replaces it, and it is read each
     * time mCheckViewCount is posted again.
     */
    private int mStatsPollingTimeMs = 3 * 1000; // 3 secs

    /**
     * Lower bound on the delay between chat polls. GetChatMessagesTask waits longer when the
     * server suggests a longer interval.
     */
    private long mChatPollingTimeMs = 10 * 1000; // 10 secs

    /**
     * Number of start checks run since startBroadcastEvent reset it to zero. mCheckStartEvent
     * increments it after queuing each check.
     */
    private int mStartRetryCnt;
    /**
     * Status passed to resumeBroadcastEvent. When it is not STREAM_ACTIVE, the lifecycle task
     * restarts the pollers without reporting SUCCESS. resetInfo and that same branch set it back
     * to STREAM_ACTIVE.
     */
    private int mResumeEventStatus = STREAM_ACTIVE;
    /**
     * True after resumeBroadcastEvent. It makes a live lifecycle status wait LIVE_CHECK_TIME_DELAY
     * before the pollers start.
     */
    private boolean mIsResumePending;
    /**
     * On by default, so chat polling begins when the broadcast goes live unless
     * receiveLiveChatFeed has turned it off.
     */
    private boolean mLiveChatFeed = true;
    /**
     * Set before work is queued and cleared by release. The release teardown only quits the
     * handlers and the thread when this is still false once it holds mLock.
     */
    private boolean mIsTaskPending;
    private int mEventState = EVENT_STATE_NOT_CREATED;
    private YouTubeAccount mAccountInstance;
    private YouTubeWebAccount mWebAccountInstance;
    /**
     * Request initializer for the YouTube clients. Public calls take it from the account object,
     * and YouTubeLiveTask replaces it with a GoogleCredential when both tokens are stored.
     */
    private HttpRequestInitializer mCredential;
    /**
     * Ids of the current broadcast and its stream, plus its watch link, ingestion url and chat id.
     * They are copied from mLastEvent after a create, resume, update or format change, and cleared
     * by resetInfo. A null mBroadcastId blocks every task except create and channel name.
     */
    private String mBroadcastId;
    private String mStreamId;
    private String mWatchUri;
    private String mRtmpUrl;
    private String mLiveChatId;
    /**
     * Broadcast data last created, fetched or updated. The setting tasks edit it and save it to
     * preferences, so a later create can reuse the same broadcast.
     */
    private YouTubeEventData mLastEvent;
    /**
     * Statistics poll. It queues a STATISTICS task while a broadcast id is known, and that task
     * posts this runnable again while mFeedStatistics is on.
     */
    private final Runnable mCheckViewCount = new Runnable() {
        @Override
        public void run() {
            if (mBroadcastId != null) {
                new YouTubeLiveTask().execute(STATUS_STATISTICS, null,
                        mGeneration);
            }
        }
    };
    /**
     * Chat poll. It queues a GetChatMessagesTask, which posts this runnable again with the chosen
     * interval while the chat feed is on.
     */
    private final Runnable mFecthLiveChatFeed = new Runnable() {
        @Override
        public void run() {
            if (mBroadcastId != null) {
                new GetChatMessagesTask().execute(STATUS_LIVE_CHAT_FEED,
                        mGeneration);
            }
        }
    };
    /**
     * Start check. It queues a START_EVENT task and counts the attempt, and the task posts this
     * again while the stream is ready or inactive. Once the broadcast id is gone,
     * isPreConditionSuccess reports an error instead and the loop stops.
     */
    private final Runnable mCheckStartEvent = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run() in mCheckStartEvent");
            if (isPreConditionSuccess(STATUS_START_EVENT)) {
                new YouTubeLiveTask().execute(STATUS_START_EVENT, null,
                        mGeneration);
                mStartRetryCnt++;
            }

        }
    };

    /**
     * Lifecycle check. It queues a GET_LIFECYCLESTATUS task, which posts this again while the
     * broadcast is still starting.
     */
    private final Runnable mCheckLiveStatus = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run() in mCheckLiveStatus");
            if (isPreConditionSuccess(STATUS_START_EVENT)) {
                new YouTubeLiveTask().execute(STATUS_GET_LIFECYCLESTATUS, null,
                        mGeneration);
            }
        }
    };

    /**
     * Package-private and built through getInstance. The task thread is started before
     * prepareHandler because HandlerThread.getLooper returns null until the thread runs. The web
     * account object then receives that same looper through initHandler.
     */
    YoutubeServiceManager(Context context, String clientId, boolean useWebLogin) {
        super(context, clientId, SERVICE_YOUTUBE);
        sServiceAge = sServiceAgeCounter.get();
        USE_WEB_LOGIN = useWebLogin;

        if (USE_WEB_LOGIN) {
            mWebAccountInstance = YouTubeWebAccount.getInstance(context, clientId);
        } else {
            mAccountInstance = YouTubeAccount.getInstance(context, clientId);
        }
        // Initialize the task handler thread
        mTaskHandlerThread = new TaskHandlerThread("LVB_YouTube_Task_Handler_Thread");
        mTaskHandlerThread.start();
        mTaskHandlerThread.prepareHandler();
        // Initialize the web account's handler on the task thread.
        if (USE_WEB_LOGIN) {
            mWebAccountInstance.initHandler(mTaskHandlerThread.getLooper());
        }
    }

    /**
     * True once release has run since this instance was built. It is read only inside the
     * synchronized getInstance.
     */
    private static boolean hasAgeChanged() {
        boolean sAgeChanged = (sServiceAge != sServiceAgeCounter.get());
        if (sAgeChanged) {
            Log.d(TAG, "Age has changed cur:" + sServiceAge + " new:" + sServiceAgeCounter.get());
        }
        return sAgeChanged;
    }

    // To Singleton the YoutubeServiceManager instance.
    public static synchronized YoutubeServiceManager getInstance(Context context, String clientId,
            boolean useWebLogin) {
        // A missing or released instance is rebuilt. Otherwise the existing one is kept and only
        // its context and client id are refreshed, which also forwards both to the account object.
        if (mInstance == null || hasAgeChanged()) {
            mInstance = new YoutubeServiceManager(context, clientId, useWebLogin);
        }
        mInstance.setContext(context);
        mInstance.setClientId(clientId);
        return mInstance;
    }

    /**
     * Wraps an initializer so that each request first gets the wrapped setup and then the 15000 ms
     * connect and read timeouts. Setting the timeouts after the delegate makes these values
     * override any the delegate set.
     */
    private HttpRequestInitializer setHttpTimeout(
            final HttpRequestInitializer requestInitializer) {
        return new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {
                requestInitializer.initialize(httpRequest);
                httpRequest.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
                httpRequest.setReadTimeout(HTTP_READ_TIMEOUT);
            }
        };
    }

    /**
     * Like the other private setters, this checks the broadcast id and then queues one task with
     * the new value. The result comes back through the listener under the matching task code.
     */
    private void setLiveEventPrivacy(String privacy) {
        if (isPreConditionSuccess(STATUS_SET_PRIVACY)) {
            mIsTaskPending = true;
            new YouTubeLiveTask().execute(STATUS_SET_PRIVACY, privacy, mGeneration);
        }
    }

    /**
     * A changed frame rate makes the task create and bind a new stream. The reply bundle carries
     * the ingestion url as it stands after the change.
     */
    private void setFramerate(String framerate) {
        if (isPreConditionSuccess(STATUS_SET_FRAME_RATE)) {
            mIsTaskPending = true;
            new YouTubeLiveTask().execute(STATUS_SET_FRAME_RATE, framerate,
                    mGeneration);
        }
    }

    /**
     * A changed format makes the task create and bind a new stream, so the reply may carry a
     * different ingestion url.
     */
    private void setResolution(String format) {
        if (isPreConditionSuccess(STATUS_SET_FORMAT)) {
            mIsTaskPending = true;
            new YouTubeLiveTask().execute(STATUS_SET_FORMAT, format, mGeneration);
        }

    }

    /**
     * Forwards the context to whichever account object USE_WEB_LOGIN selects, so later token and
     * account lookups use the newest context.
     */
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        if (USE_WEB_LOGIN) {
            mWebAccountInstance.setContext(mContext);
        } else {
           mAccountInstance.setContext(mContext);
        }
    }

    @Override
    public void setClientId(String clientId) {
        super.setClientId(clientId);
        if (USE_WEB_LOGIN) {
            mWebAccountInstance.setClientId(clientId);
        } else {
            mAccountInstance.setClientId(clientId);
        }
    }

    /**
     * Detaches the listener and bumps the service age at once, so the next getInstance builds a
     * new instance. Teardown runs on a new thread because it waits on mLock, which a running
     * YouTubeLiveTask holds through its network calls. Teardown is skipped when a call has queued
     * work after mIsTaskPending was cleared.
     */
    @Override
    public void release() {
        mIsTaskPending = false;
        mListener.setListener(null);
        sServiceAgeCounter.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    Log.d(TAG, "release: mIsTaskPending " + mIsTaskPending);
                    if (!mIsTaskPending) {
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                        }
                        mListener = null;
                        // Pending task-thread messages are dropped before the looper is asked to
                        // quit.
                        mTaskHandlerThread.getHandler().removeCallbacksAndMessages(null);
                        mTaskHandlerThread.quitSafely();
                    }
                }
            }
        }).start();
    }

    private void setTitle(String title) {
        Log.d(TAG, "setTitle title: " + title);
        if (isPreConditionSuccess(STATUS_SET_TITLE)) {
            mIsTaskPending = true;
            new YouTubeLiveTask().execute(STATUS_SET_TITLE, title, mGeneration);
        }
    }

    private void setBroadcastDescription(String description) {
        Log.d(TAG, "setBroadcastDescription Description: " + description);
        if (isPreConditionSuccess(STATUS_SET_DESCRIPTION)) {
            mIsTaskPending = true;
            new YouTubeLiveTask().execute(STATUS_SET_DESCRIPTION, description, mGeneration);
        }
    }

    private void setBroadcastProjectionType(String projection) {
        Log.d(TAG, "setBroadcastProjectionType projection: " + projection);
        if (isPreConditionSuccess(STATUS_SET_PROJECTION_TYPE)) {
            mIsTaskPending = true;
            new YouTubeLiveTask().execute(STATUS_SET_PROJECTION_TYPE, projection, mGeneration);
        }
    }

    private void setBroadcastLatency(String latency) {
        Log.d(TAG, "setBroadcastLatency latency: " + latency);
        if (isPreConditionSuccess(STATUS_SET_LATENCY)) {
            mIsTaskPending = true;
            new YouTubeLiveTask().execute(STATUS_SET_LATENCY, latency, mGeneration);
        }
    }

    /**
     * The channel lookup needs no broadcast id, so it skips isPreConditionSuccess and only
     * refreshes the credential first. The task stores the name on the account object and returns
     * it as channelname.
     */
    private void getChannelName() {
        if (USE_WEB_LOGIN) {
            mCredential = mWebAccountInstance.getCredential();
        } else {
            mCredential = mAccountInstance.getCredential();
        }
        mIsTaskPending = true;
        new YouTubeLiveTask().execute(STATUS_GET_CHANNEL_NAME, null, mGeneration);
    }

    @Override
    public void createBroadcastEvent(Map<Integer, Object> map) {
        Log.d(TAG, "createBroadcastEvent");
        // Marked CREATING right away. The task moves it to CREATED_AND_AWAITING_START only when
        // creation succeeds.
        mEventState = EVENT_STATE_CREATING;
        if (USE_WEB_LOGIN) {
            mCredential = mWebAccountInstance.getCredential();
        } else {
            mCredential = mAccountInstance.getCredential();
        }
        // The main-looper handler is created once here and kept for later start checks and polls.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        // Create YouTube Event Request default
        YouTubeEventRequest youTubeEvent = new YouTubeEventRequest();
        // The default title comes from the account name. A PARAM_BROADCAST_TITLE entry in the map
        // replaces it.
        if (USE_WEB_LOGIN) {
            youTubeEvent.setBroadcastTitle(mWebAccountInstance.getAccountName() + "'s live event ");
        } else {
            youTubeEvent.setBroadcastTitle(mAccountInstance.getAccountName() + "'s live event ");
        }
        Log.d(TAG, "Credential credential=" + mCredential.toString());

        HashMap<Integer, String> youtubeEventConfig = new HashMap<Integer, String>();

        // Only String values are kept, and entries of other types are dropped silently. A null map
        // leaves every setting at its default. The same filtered map goes to the task, so a reused
        // saved broadcast receives the same settings.
        if (map != null) {
            for (Map.Entry<Integer, Object> entry : map.entrySet()) {
                if (entry.getValue() instanceof String) {
                    youtubeEventConfig.put(entry.getKey(), (String) entry.getValue());
                }
            }

            // Keys other than the seven handled here are logged and ignored.
            for (Map.Entry<Integer, String> configEntry : youtubeEventConfig.entrySet()) {
                switch (configEntry.getKey()) {

                case PARAM_BROADCAST_TITLE:
                    youTubeEvent.setBroadcastTitle(configEntry.getValue());
                    break;

                case PARAM_CDN_FORMAT:
                    youTubeEvent.setResolution(configEntry.getValue());
                    break;

                case PARAM_PRIVACY:
                    youTubeEvent.setPrivacyStatus(configEntry.getValue());
                    break;

                case PARAM_PROJECTION_TYPE:
                    youTubeEvent.setProjectionType(configEntry.getValue());
                    break;

                case PARAM_FRAME_RATE:
                    Log.d(TAG, "setFramerate:");
                    youTubeEvent.setFramerate(configEntry.getValue());
                    break;

                case PARAM_BROADCAST_DESCRIPTION:
                    youTubeEvent.setBroadcastDescription(configEntry.getValue());
                    break;

                case PARAM_LATENCY:
                    youTubeEvent.setLatency(configEntry.getValue());
                    break;

                default:
                    Log.d(TAG, "Unsupported Parameter " + configEntry.getKey());
                }
            }
        }

        mIsTaskPending = true;
        // The generation is bumped before queuing, so this create and later tasks carry a newer
        // value than tasks queued earlier. Each task passes its captured value to isSameGeneration
        // before it notifies the listener.
        mGeneration++;
        // Parameter layout expected by YouTubeLiveTask: the task code, the request, the
        // generation, then the filtered config used when a saved broadcast is reused.
        new YouTubeLiveTask().execute(STATUS_CREATE_EVENT, youTubeEvent,
                mGeneration, youtubeEventConfig);
    }

    @Override
    public void updateBroadcastEvent(Map<Integer, Object> map) {
        Log.d(TAG, "updateBroadcastEvent broadcastId = " + mBroadcastId);
        // The map must be non-null here, and only its String values reach the task.
        if (isPreConditionSuccess(STATUS_UPDATE_EVENT)) {
            mIsTaskPending = true;

            HashMap<Integer, String> youtubeEventConfig = new HashMap<Integer, String>();
            for (Map.Entry<Integer, Object> entry : map.entrySet()) {
                if (entry.getValue() instanceof String) {
                    youtubeEventConfig.put(entry.getKey(), (String) entry.getValue());
                }
            }
            new YouTubeLiveTask().execute(STATUS_UPDATE_EVENT, youtubeEventConfig, mGeneration);
        }
    }

    @Override
    public void startBroadcastEvent() {
        Log.d(TAG, "startEvent broadcastId = " + mBroadcastId);
        // Nothing is queued immediately. The first start check runs after START_CHECK_TIME_DELAY,
        // and only when a handler exists from a create or a resume. The retry counter restarts at
        // zero on each call.
        if (isPreConditionSuccess(STATUS_START_EVENT)) {
            if (mListener != null) {
                mListener.setStartBroadCastEventTimeMS(System.currentTimeMillis());
            } else {
                Log.w(TAG, "Can't start event without mListener");
            }
            mStartRetryCnt = 0;
            if (mHandler != null) {
                mIsTaskPending = true;
                mHandler.postDelayed(mCheckStartEvent, START_CHECK_TIME_DELAY); // start

            }
        }
    }

    @Override
    public void stopBroadcastEvent() {
        Log.d(TAG, "stopBroadcastEvent " + mBroadcastId);
        if (isPreConditionSuccess(STATUS_END_EVENT)) {
            // stop
            if (mHandler != null) {
                // All four pollers are removed before END is queued, so no new start, lifecycle,
                // statistics or chat task is added behind it. The END task removes them again in
                // case a running task posted one meanwhile.
                mHandler.removeCallbacks(mCheckStartEvent); // stops checking of
                                                        // event status
                mHandler.removeCallbacks(mCheckViewCount); // stops checking of
                                                        // view counts
                mHandler.removeCallbacks(mCheckLiveStatus);
                mHandler.removeCallbacks(mFecthLiveChatFeed);
            }
            if (mListener != null) {
                mListener.setStopBroadCastEventTimeMS(System.currentTimeMillis());
            } else {
                Log.w(TAG, "Can't stop event without mListener");
            }
            mIsTaskPending = true;
            new YouTubeLiveTask().execute(STATUS_END_EVENT, null, mGeneration);
        }
    }

    @Override
    public void deleteBroadcastEvent() {
        Log.d(TAG, "deleteBroadcastEvent " + mBroadcastId);
        if (isPreConditionSuccess(STATUS_DELETE_EVENT)) {
            mIsTaskPending = true;
            // The id is passed as an argument, so the task deletes the broadcast known at this
            // call. The task then clears the saved event and clears all local broadcast fields,
            // even when the server call fails.
            new YouTubeLiveTask().execute(STATUS_DELETE_EVENT, mBroadcastId,
                    mGeneration);
        }
    }

    @Override
    public void getInfoAsync(int key, Map<Integer, Object> map) {
        // Only the channel name is fetched. A privacy request is answered with an
        // unsupported-operation error, and any other key is only logged.
        switch (key) {

        case PARAM_CHANNEL_NAME:
            getChannelName();
            break;
        case PARAM_PRIVACY:
            sendUnsupportedOperationError(STATUS_GET_PRIVACY);
            break;
        default:
            Log.d(TAG, "Unsupported parameter " + key);
            break;

        }
    }

    @Override
    public List<String> getAccounts() {
        if (USE_WEB_LOGIN) {
            return mWebAccountInstance.getAccounts();
        } else {
            return mAccountInstance.getAccounts();
        }
    }

    @Override
    public void selectAccount(String accountName, Activity context) {
        if (accountName == null) {
            Log.d(TAG, "selectAccount with accountName NULL and context " + context);
        } else {
            Log.d(TAG, "selectAccount with context " + context);
        }
        // A null name opens the account picker, and a picker activity that cannot be found is only
        // logged. A different name first deletes the current broadcast, which reports an
        // invalid-broadcast error when none exists, and then swaps the account. The same name,
        // ignoring case, changes nothing.
        if (accountName == null) {
            try {
                if (USE_WEB_LOGIN) {
                    mWebAccountInstance.chooseAccount(context);
                } else {
                    mAccountInstance.chooseAccount(context);
                }
            }  catch (ActivityNotFoundException e) {
                Log.e(TAG, "Activity not found or disabled " + e);
            }
        } else {
            if (USE_WEB_LOGIN) {
                if (!accountName.equalsIgnoreCase(mWebAccountInstance.getAccountName())) {
                    deleteBroadcastEvent();
                    mWebAccountInstance.resetAccount();
                    mWebAccountInstance.setAccount(accountName, true);
                }
            } else {
                if (!accountName.equalsIgnoreCase(mAccountInstance.getAccountName())) {
                    deleteBroadcastEvent();
                    mAccountInstance.resetAccount();
                    mAccountInstance.setAccount(accountName, true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, then the active account object receives it too.
        super.onActivityResult(requestCode, resultCode, data);
        if (USE_WEB_LOGIN) {
            mWebAccountInstance.onActivityResult(requestCode, resultCode, data);
        } else {
            mAccountInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setListener(ILVBManagerListener listener) {
        super.setListener(listener);
        if (USE_WEB_LOGIN) {
            mWebAccountInstance.setListener(listener);
        } else {
            mAccountInstance.setListener(listener);
        }
    }

    @Override
    public String getSelectedAccount() {
        if (USE_WEB_LOGIN) {
            return mWebAccountInstance.getAccountName();
        } else {
            return mAccountInstance.getAccountName();
        }
    }

    @Override
    public synchronized void reset() {
        if (USE_WEB_LOGIN) {
            mWebAccountInstance.resetAccount();
            // To reset the web account instance.
            YouTubeWebAccount.resetInstance();
            mWebAccountInstance = YouTubeWebAccount.getInstance(mContext, mClientId);
            mWebAccountInstance.setListener(mListener);
            mWebAccountInstance.initHandler(mTaskHandlerThread.getLooper());
        } else {
            mAccountInstance.resetAccount();
            // To reset the account instance
            YouTubeAccount.resetInstance();
            mAccountInstance = YouTubeAccount.getInstance(mContext, mClientId);
            mAccountInstance.setListener(mListener);
        }
    }

    @Override
    public void updateBroadcastEvent(int param, String value) {
        // Single-setting updates go through the private setters, and each one needs a broadcast
        // id. An unknown param gets an unsupported-operation error for the set task that
        // Util.getTaskForSetParam maps it to.
        switch (param) {
        case PARAM_BROADCAST_TITLE:
            setTitle(value);
            break;

        case PARAM_CDN_FORMAT:
            setResolution(value);
            break;

        case PARAM_PRIVACY:
            setLiveEventPrivacy(value);
            break;
        case PARAM_FRAME_RATE:
            Log.d(TAG, "PARAM_FRAME_RATE" + value);
            setFramerate(value);
            break;

        case PARAM_BROADCAST_DESCRIPTION:
            setBroadcastDescription(value);
            break;

        case PARAM_PROJECTION_TYPE:
            setBroadcastProjectionType(value);
            break;
        case PARAM_LATENCY:
            setBroadcastLatency(value);
            break;

        default:
            sendUnsupportedOperationError(Util.getTaskForSetParam(param));
            Log.d(TAG, "cannot support the param");
            break;
        }
    }

    @Override
    public void receiveEventStatistics(boolean enable, int intervalMs) {
        Log.d(TAG, "receiveEventStatistics " + enable + " pollingInterval " + intervalMs);

        // The interval is stored on every call, even when enable is unchanged, and takes effect
        // when the next poll is posted. Starting or stopping here only happens once the broadcast
        // is live and a handler exists. Before that, the flag is read when the lifecycle task sees
        // live.
        mStatsPollingTimeMs = intervalMs;
        if (mFeedStatistics != enable) {
            mFeedStatistics = enable;
            if ((mHandler != null) && (mEventState == EVENT_STATE_START_SUCCESS)) {
                if (mFeedStatistics) {
                    Log.d(TAG, "Starting to feedstatistics");
                    mIsTaskPending = true;
                    mHandler.postDelayed(mCheckViewCount, mStatsPollingTimeMs);
                } else {
                    Log.d(TAG, "Stopping to feedstatistics");
                    mHandler.removeCallbacks(mCheckViewCount);
                }
            }
        }
    }

    @Override
    public void receiveLiveChatFeed(boolean enable, int intervalMs) {
        Log.d(TAG, "receiveLiveChatFeed " + enable + " pollingInterval " + intervalMs);

        // As with statistics, the interval is always stored, and toggling acts only in
        // START_SUCCESS. Otherwise the flag is read when the lifecycle reaches live. This interval
        // is a minimum, and a longer interval suggested by the server can stretch the wait.
        mChatPollingTimeMs = intervalMs;
        if (mLiveChatFeed != enable) {
            mLiveChatFeed = enable;
            if ((mHandler != null) && (mEventState == EVENT_STATE_START_SUCCESS)) {
                if (mLiveChatFeed) {
                    Log.d(TAG, "Starting live chat feed");
                    mIsTaskPending = true;
                    mHandler.postDelayed(mFecthLiveChatFeed, mChatPollingTimeMs);
                } else {
                    Log.d(TAG, "Stopping live chat feed");
                    mHandler.removeCallbacks(mFecthLiveChatFeed);
                }
            }
        }
    }

    @Override
    public void resumeBroadcastEvent(String uri, int status) {
        Log.d(TAG, "resumeBroadcastEvent");
        // Reconnects to a broadcast through its short watch link. The id comes from the link, and
        // a new main-looper handler replaces any earlier one. A lifecycle check and a lookup of
        // the broadcast data are then queued. The given status decides whether a live lifecycle
        // later reports SUCCESS.
        mBroadcastId = getBroadcastIdFromWatchUri(uri);
        if (USE_WEB_LOGIN) {
            mCredential = mWebAccountInstance.getCredential();
        } else {
            mCredential = mAccountInstance.getCredential();
        }
        mHandler = new Handler(Looper.getMainLooper());
        mIsResumePending = true;
        mResumeEventStatus = status;
        mIsTaskPending = true;
        mHandler.post(mCheckLiveStatus);
        getBroadcastingEvent();
    }

    private void getBroadcastingEvent() {
        // Queues a lookup that refills mLastEvent, mStreamId, mWatchUri, mRtmpUrl and mLiveChatId
        // from the server for the current id.
        if (isPreConditionSuccess(STATUS_START_EVENT)) {
            mIsTaskPending = true;
            new YouTubeLiveTask().execute(STATUS_GET_BROADCASTING_EVENT, mBroadcastId,
                    mGeneration);
        }
    }

    private String getBroadcastIdFromWatchUri(String uri) {
        // The uri must contain the short-link prefix, and the id is whatever follows it. For the
        // prefix followed by abc123, the split gives an empty string and abc123, so abc123 is
        // returned. Without the prefix there is only one piece, and reading index 1 throws
        // ArrayIndexOutOfBoundsException.
        String[] splittedUri = uri.split("http://youtu.be/");
        String broadcastId = splittedUri[1];
        Log.d(TAG, "getBroadcastIdFromWatchUri broadcastId = " + broadcastId);
        return broadcastId;
    }

    @Override
    public boolean isServicePackageAvailable() {
        // Passes a null activity, so the account object has to check without one.
        return isServicePackageAvailable(null);
    }

    @Override
    public boolean isServicePackageAvailable(Activity context) {
        boolean isServiceAvail = false;
        // NoClassDefFoundError is caught so that a build without the Google libraries gets false
        // rather than an uncaught error. ActivityNotFoundException also yields false.
        try {
            if (USE_WEB_LOGIN) {
                isServiceAvail = mWebAccountInstance.checkGooglePlayServicesAvailable(context);
            } else {
                isServiceAvail = mAccountInstance.checkGooglePlayServicesAvailable(context);
            }
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError. seclvbmanager is required google libraries." +
                    " Please check your build_gradle." + e);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, " Activity not found or disabled " + e);
        }
        return isServiceAvail;
    }

    @Override
    public boolean isServicePackageDisabled() {
        return isServicePackageDisabled(null);
    }

    @Override
    public boolean isServicePackageDisabled(Activity context) {
        boolean isServiceDisabled = false;
        // Same guarded check as isServicePackageAvailable. It returns false when the classes are
        // missing or the activity cannot be found.
        try {
            if (USE_WEB_LOGIN) {
                isServiceDisabled = mWebAccountInstance.checkGooglePlayServicesDisabled(context);
            } else {
                isServiceDisabled = mAccountInstance.checkGooglePlayServicesDisabled(context);
            }
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError. seclvbmanager is required google libraries." +
                    " Please check your build_gradle." + e);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, " Activity not found or disabled " + e);
        }
        return isServiceDisabled;
    }

    /*
     * To check whether we have all the pre-requisites for the given task; if
     * not, sends an error status for it
     */
    private boolean isPreConditionSuccess(int preConReqForTask) {
        // Only the broadcast id is checked. On failure, the error is sent under the caller's task
        // code with errortype ERROR_LIVE_BROADCAST_INVALID, and the caller queues nothing.
        if (mBroadcastId == null) {
            Log.e(TAG, "Can't perform operation without BroadcastId");

            Bundle bundle = new Bundle();
            bundle.putInt("errortype", ERROR_LIVE_BROADCAST_INVALID);

            sendErrorStatus(preConReqForTask, bundle);
            return false;
        }

        return true;
    }

    final class TaskHandler extends BaseTaskHandler {
        private TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that isCommonTask rejects are dropped, and accepted ones go to the base
            // handler.
            if (isCommonTask(msg)) {
                super.handleMessage(msg);
            }
        }
    }

    final class TaskHandlerThread extends BaseTaskHandlerThread {
        public TaskHandlerThread(String name) {
            super(name);
        }

        @Override
        public void prepareHandler() {
            // The constructor calls this after start(), because getLooper only returns the looper
            // once the thread is running.
            mTaskHandler = new TaskHandler(this.getLooper());
        }
    }

    /**
     * Runs one task code per execution. Its params hold the task code, its argument, the
     * generation captured when queued and, for create, the filtered config map. AsyncTask runs
     * these on one background thread in order by default, and mLock also serializes them against
     * release. Results reach mListener as SUCCESS or ERROR with a bundle under the same task code.
     */
    private class YouTubeLiveTask extends AsyncTask<Object, Void, Void> {
        /**
         * Drops every link to the current broadcast along with the resume state. It runs at the
         * start of a create and after a delete.
         */
        private void resetInfo() {
            Log.d(TAG, "reset");
            mBroadcastId = null;
            mStreamId = null;
            mLastEvent = null;
            mRtmpUrl = null;
            mWatchUri = null;
            mLiveChatId = null;
            mEventState = EVENT_STATE_NOT_CREATED;
            mIsResumePending = false;
            mResumeEventStatus = STREAM_ACTIVE;
        }

        @Override
        protected Void doInBackground(Object... params) {
            synchronized (mLock) {
                // Get a reference to the YouTubeAccount singleton
                YouTubeAccount youTubeAccountSingleton = null;
                YouTubeWebAccount youTubeWebAccountSingleton = null;

                // The account singletons are fetched again here instead of read from the fields,
                // because reset may have replaced them after this task was queued.
                if (USE_WEB_LOGIN) {
                    youTubeWebAccountSingleton = YouTubeWebAccount.getInstance(mContext,
                            mClientId);
                } else {
                    youTubeAccountSingleton = YouTubeAccount.getInstance(mContext, mClientId);
                }

                // Get the access token
                String accessToken = null;
                String refreshToken = null;
                // Captured at queue time. Every listener call below first checks this value with
                // isSameGeneration.
                int generation = (Integer) params[2];
                Log.d(TAG, "generation is " + generation);

                if (USE_WEB_LOGIN) {
                    accessToken = youTubeWebAccountSingleton.getAccessToken();
                    refreshToken = youTubeWebAccountSingleton.getRefreshToken();
                } else {
                    accessToken = youTubeAccountSingleton.getAccessToken();
                    refreshToken = youTubeAccountSingleton.getRefreshToken();
                }

                // When both tokens are stored, a fresh GoogleCredential with the client id, token
                // endpoint and redirect values replaces mCredential, and the tokens are trimmed of
                // surrounding whitespace. Otherwise the initializer that the public call took from
                // the account object is used.
                if (accessToken != null && refreshToken != null) {
                    Log.d(TAG, "Changing the credential");
                    mCredential = new GoogleCredential.Builder()
                            .setTransport(sTransport)
                            .setJsonFactory(sJsonFactory)
                            .setClientSecrets(
                                    new GoogleClientSecrets().setInstalled(
                                            new GoogleClientSecrets.Details().setAuthUri(
                                                    GOOGLE_ACCESS_AUTH_REQUEST_URL)
                                                    .setTokenUri(GOOGLE_ACCESS_TOKEN_REQUEST_URL)
                                                    .setClientId(mClientId)
                                                    .setRedirectUris(Arrays.asList(REDIRECT_URIs))
                                    ))
                            .build()
                            .setAccessToken(accessToken.trim())
                            .setRefreshToken(refreshToken.trim());
                }

                int task = (Integer) params[0];
                if (task != STATUS_STATISTICS) {
                    Log.i(TAG, "YouTubeLiveTask doInBackground key: " + task);
                }

                Bundle bundle = new Bundle();
                // Repeated at run time because a delete or create that ran after this task was
                // queued may have cleared the id. Create and channel name work without one.
                if ((task != STATUS_CREATE_EVENT)
                        && (task != STATUS_GET_CHANNEL_NAME)
                        && (mBroadcastId == null)) {
                    Log.e(TAG, "BroadcastId is null.");
                    bundle.putInt("errortype", ERROR_LIVE_BROADCAST_INVALID);
                    sendErrorStatus(task, bundle);
                    return null;
                }
                // Every reply except create carries the current watch link. Create adds it once
                // the broadcast exists.
                if ((task != STATUS_CREATE_EVENT)) {
                    bundle.putString("liveurl", mWatchUri);
                }

                try {
                    // Only the account object for the active login mode is non-null, so only its
                    // name is checked. A missing name fails the task with ERROR_INVALID_ACCOUNT
                    // through the LVBCustomException handler.
                    if (((youTubeAccountSingleton != null) &&
                            (youTubeAccountSingleton.getAccountName() == null))
                            || ((youTubeWebAccountSingleton != null) &&
                                    (youTubeWebAccountSingleton.getAccountName() == null))) {
                        Log.d(TAG, "Something wrong with account");
                        bundle.putInt("errortype", ERROR_INVALID_ACCOUNT);
                        throw new LVBCustomException("Invalid account");
                    }
                    // A new client per run picks up the credential chosen above, with the request
                    // timeouts applied.
                    YouTube youtube = new YouTube.Builder(sTransport, sJsonFactory,
                            setHttpTimeout(mCredential)).setRootUrl(Util.url(YouTube.DEFAULT_ROOT_URL))
                            .setApplicationName(TAG).build();

                    switch (task) {
                    case STATUS_CREATE_EVENT:
                        // Local state is cleared first, so a failed create leaves no old broadcast
                        // id behind.
                        resetInfo();
                        YouTubeEventRequest youTubeEvent = (YouTubeEventRequest) params[1];
                        // The tokens held by the rebuilt credential are written back to the
                        // account object, and setAccount is called again for the current name with
                        // false.
                        if (accessToken != null && refreshToken != null) {
                            if (USE_WEB_LOGIN) {
                                youTubeWebAccountSingleton.setAccessToken(
                                        (((GoogleCredential) mCredential).getAccessToken()));
                                youTubeWebAccountSingleton.setRefreshToken(
                                        ((GoogleCredential) mCredential).getRefreshToken());
                                youTubeWebAccountSingleton.setAccount(
                                        youTubeWebAccountSingleton.getAccountName(), false);
                            } else {
                                youTubeAccountSingleton.setAccessToken(
                                        ((GoogleCredential) mCredential).getAccessToken());
                                youTubeAccountSingleton.setRefreshToken(
                                        ((GoogleCredential) mCredential).getRefreshToken());
                                youTubeAccountSingleton.setAccount(
                                        youTubeAccountSingleton.getAccountName(), false);
                            }
                        }
                        YouTubeEventData reservedEvent = null;
                        YouTubeEventData fetchedLiveEvent = null;

                        // Reuse path. A broadcast saved by an earlier run is kept only when its
                        // stream status is active, ready or inactive. It is then fetched, updated
                        // with this call's config and saved again. Any other status, or an
                        // IOException during these calls, discards it so that a new broadcast is
                        // created.
                        mLastEvent = YouTubeEventData.getEventDataFromPreference(mContext);
                        if (mLastEvent != null) {
                            try {
                                String streamStatus = YouTubeApi.getStreamStatus(youtube,
                                        mLastEvent.getStreamId());
                                if ("active".equals(streamStatus) || "ready".equals(streamStatus)
                                        || "inactive".equals(streamStatus)) {
                                    fetchedLiveEvent = YouTubeApi.getALiveEvent(youtube,
                                            mLastEvent.getBroadcastId());
                                    if (fetchedLiveEvent != null) {
                                        Map<Integer, String> youtubeEventConfig =
                                                (Map<Integer, String>) params[3];
                                        reservedEvent = YouTubeApi.updateBroadcastEvent(youtube,
                                                fetchedLiveEvent, youtubeEventConfig);
                                        mLastEvent = reservedEvent;
                                        if (mLastEvent != null) {
                                            mLastEvent.saveItselfToPreference(mContext);
                                        }
                                    }
                                } else {
                                    Log.d(TAG, "stream status is " + streamStatus);
                                    mLastEvent = null;
                                }
                            } catch (IOException e) {
                                Log.d(TAG, "Exception while getting event or stream status " + e);
                                mLastEvent = null;
                            }
                        }

                        // Reuse needs both a fetched broadcast and a non-null update result.
                        // Otherwise a new broadcast and stream are created from the request and
                        // saved to preferences.
                        if (fetchedLiveEvent != null && mLastEvent != null) {
                            Log.d(TAG, "Use reserved live event: " + mLastEvent.getBroadcastTitle()
                                + " watchUri=" + mLastEvent.getShortWatchUri());
                        } else {
                            mLastEvent =
                                    YouTubeApi.createLiveEvent(youtube,
                                            youTubeEvent.getBroadcastTitle(),
                                            youTubeEvent.getBroadcastDescription(),
                                            youTubeEvent.getPrivacyStatus(),
                                            youTubeEvent.getResolution(),
                                            youTubeEvent.getFramerate(),
                                            youTubeEvent.getProjectionType(),
                                            youTubeEvent.getLatency());

                            Log.d(TAG, "Start creating live event: "
                                    + mLastEvent.getBroadcastTitle()
                                    + "\n watchUri=" + mLastEvent.getShortWatchUri());
                            mLastEvent.saveItselfToPreference(mContext);
                        }

                        // Both paths end here, copying the ids, watch link, ingestion url and chat
                        // id from mLastEvent. The reply carries liveurl and ingestionurl.
                        mEventState = EVENT_STATE_CREATED_AND_AWAITING_START;
                        mBroadcastId = mLastEvent.getBroadcastId();
                        mStreamId = mLastEvent.getStreamId();
                        mWatchUri = mLastEvent.getShortWatchUri();
                        mRtmpUrl = mLastEvent.getIngestionUrl();
                        mLiveChatId  = mLastEvent.getLiveChatId();

                        bundle.putString("liveurl", mWatchUri);
                        bundle.putString("ingestionurl", mRtmpUrl);
                        break;

                    case STATUS_GET_EVENT:
                        // Only success or failure is reported, and the fetched data is not stored.
                        YouTubeApi.getALiveEvent(youtube, mBroadcastId);
                        break;

                    case STATUS_GET_BROADCASTING_EVENT:
                        // params[1] holds the broadcast id from getBroadcastingEvent. A null
                        // result fails the task. No generic SUCCESS is sent for this task code,
                        // only errors.
                        String broadCastWatchUri = (String) params[1];
                        mLastEvent = YouTubeApi.getBroadcastingEvent(youtube, broadCastWatchUri);
                        if (mLastEvent == null) {
                            throw new LVBCustomException("Broadcasting Event is null");
                        }
                        mBroadcastId = mLastEvent.getBroadcastId();
                        mStreamId = mLastEvent.getStreamId();
                        mWatchUri = mLastEvent.getShortWatchUri();
                        mRtmpUrl = mLastEvent.getIngestionUrl();
                        mLiveChatId = mLastEvent.getLiveChatId();
                        break;

                    case STATUS_UPDATE_EVENT:
                        // The update is applied to mLastEvent. A null result keeps the earlier
                        // fields, and the reply carries whatever ingestion url is current.
                        Map<Integer, String> youtubeEventConfig = (Map<Integer, String>) params[1];
                        if (youtubeEventConfig == null) {
                            throw new LVBCustomException("Update status: Invalid configuration");
                        } else {
                            mLastEvent = YouTubeApi.updateBroadcastEvent(youtube, mLastEvent,
                                    youtubeEventConfig);

                            if (mLastEvent != null) {
                                mLastEvent.saveItselfToPreference(mContext);
                                mBroadcastId = mLastEvent.getBroadcastId();
                                mStreamId = mLastEvent.getStreamId();
                                mWatchUri = mLastEvent.getShortWatchUri();
                                mRtmpUrl = mLastEvent.getIngestionUrl();
                                mLiveChatId = mLastEvent.getLiveChatId();
                            }
                        }
                        bundle.putString("ingestionurl", mRtmpUrl);
                        break;

                    case STATUS_DELETE_EVENT:
                        // Deletes the id passed at queue time and forgets the saved event, so a
                        // later create does not try to reuse it.
                        YouTubeApi.deleteLiveEvent(youtube, (String) params[1]);
                        YouTubeEventData.clearLastEventDataFromPreference(mContext);
                        break;

                    case STATUS_END_EVENT:
                        // ENDING is set before the server call, so start and lifecycle tasks
                        // queued behind this one return without doing work. Pollers are removed
                        // again in case a task posted one meanwhile.
                        mEventState = EVENT_STATE_ENDING;
                        if (mHandler != null) {
                            mHandler.removeCallbacks(mCheckStartEvent);
                            mHandler.removeCallbacks(mCheckViewCount);
                            mHandler.removeCallbacks(mCheckLiveStatus);
                            mHandler.removeCallbacks(mFecthLiveChatFeed);
                        }
                        YouTubeApi.endEvent(youtube, mBroadcastId);
                        YouTubeEventData.clearLastEventDataFromPreference(mContext);
                        break;

                    case STATUS_START_EVENT:
                        // A stop that ran first wins, and the start loop ends without a report.
                        if (mEventState == EVENT_STATE_ENDING) {
                            Log.d(TAG, "Event is ending. No need to start event");
                            return null;
                        }
                        // The stream id is looked up from the broadcast when a resume or create
                        // left it null.
                        if (mStreamId == null) {
                            mStreamId = YouTubeApi.getStreamId(youtube, mBroadcastId);
                        }
                        mEventState = EVENT_STATE_STARTING;
                        String streamStatus = YouTubeApi.getStreamStatus(youtube, mStreamId);
                        Log.d(TAG, "STATUS_START_EVENT StreamId: " + mStreamId
                                + ", streamStatus: " + streamStatus + ", mStartRetryCnt: "
                                + mStartRetryCnt);
                        // For an active stream, the listener hears STREAM_ACTIVE at once and
                        // startEvent is called for the broadcast. A lifecycle check follows 4500
                        // ms later. The final SUCCESS for START_EVENT comes from the lifecycle
                        // task, not from here.
                        if ("active".equals(streamStatus)) {
                            mEventState = EVENT_STATE_START_ACTIVE;
                            if (mListener != null && isSameGeneration(generation)) {
                                mListener.onReceiveEventStatus(task, STREAM_ACTIVE, bundle);
                            }
                            YouTubeApi.startEvent(youtube, mBroadcastId);
                            // Check the event status
                            if (mHandler != null) {
                                mHandler.postDelayed(mCheckLiveStatus, 4500L);
                            }
                        } else {
                            // Checked before the retry, so the loop ends with
                            // ERROR_STREAM_INACTIVE once the counter reaches the maximum.
                            // Otherwise a ready or inactive stream retries every 500 ms without a
                            // report, and an error stream fails. Any other status ends the loop
                            // with no report, because START_EVENT gets no generic SUCCESS.
                            if (mStartRetryCnt == START_RETRY_MAX_COUNT) {
                                Log.d(TAG, "Fail to startEvent for stream status.");
                                bundle.putInt("errortype", ERROR_STREAM_INACTIVE);
                                throw new LVBCustomException("Fail to startEvent for stream status");
                            }
                            if ("ready".equals(streamStatus) || "inactive".equals(streamStatus)) {
                                // retry
                                if (mHandler != null) {
                                    mHandler.postDelayed(mCheckStartEvent, START_CHECK_TIME_MILLIS); // check
                                                                                                     // event
                                                                                                     // status
                                }
                                return null;
                            } else if ("error".equals(streamStatus)) {
                                Log.d(TAG, "Stream is error status.");
                                throw new LVBCustomException("Stream is error status.");
                            }
                        }
                        break;

                    // The setting tasks change the server copy first, then update and save
                    // mLastEvent only if that call returns normally. Each one expects mLastEvent
                    // to be set.
                    case STATUS_SET_TITLE:
                        String title = (String) params[1];
                        YouTubeApi.setTitle(youtube, mLastEvent, title);
                        mLastEvent.setBroadcastTitle(title);
                        mLastEvent.saveItselfToPreference(mContext);
                        break;

                    case STATUS_SET_DESCRIPTION:
                        String description = (String) params[1];
                        YouTubeApi.setDescription(youtube, mLastEvent, description);
                        mLastEvent.setBroadcastDescription(description);
                        mLastEvent.saveItselfToPreference(mContext);
                        break;

                    case STATUS_SET_PROJECTION_TYPE:
                        String projection = (String) params[1];
                        YouTubeApi.setProjectionType(youtube, mLastEvent, projection);
                        mLastEvent.setProjectionType(projection);
                        mLastEvent.saveItselfToPreference(mContext);
                        break;

                    case STATUS_SET_LATENCY:
                        String latency = (String) params[1];
                        YouTubeApi.setLatencyPreference(youtube, mLastEvent, latency);
                        mLastEvent.setLatency(latency);
                        mLastEvent.saveItselfToPreference(mContext);
                        break;

                    case STATUS_SET_FORMAT:
                        String format = (String) params[1];
                        Log.i(TAG, "STATUS_SET_FORMAT format : " + format);
                        // A new stream is created and bound only when the format differs from the
                        // stored one, and a null or equal value keeps the current stream. In both
                        // cases the saved event, mRtmpUrl and mStreamId are refreshed and the
                        // ingestion url is returned in the reply.
                        if ((format != null) && !format.equals(mLastEvent.getResolution())) {
                            mLastEvent = YouTubeApi.createAndBindLiveStream(youtube, mLastEvent,
                                    format, mLastEvent.getFramerate());
                        } else {
                            Log.d(TAG, "No change in resolution");
                        }
                        if ((mRtmpUrl != null) && !mRtmpUrl.equalsIgnoreCase(mLastEvent.getIngestionUrl())) {
                            Log.i(TAG, "rtmp url is changed  after changing Format");
                        }
                        mLastEvent.saveItselfToPreference(mContext);
                        mRtmpUrl = mLastEvent.getIngestionUrl();
                        mStreamId = mLastEvent.getStreamId();
                        bundle.putString("ingestionurl", mRtmpUrl);
                        break;

                    case STATUS_SET_FRAME_RATE:
                        String framerate = (String) params[1];
                        Log.i(TAG, "STATUS_SET_FRAME_RATE framerate : " + framerate);
                        // Same rule as format, keyed on the frame rate while keeping the current
                        // resolution.
                        if ((framerate != null) && !framerate.equals(mLastEvent.getFramerate())) {
                            mLastEvent = YouTubeApi.createAndBindLiveStream(youtube, mLastEvent,
                                    mLastEvent.getResolution(), framerate);
                        } else {
                            Log.d(TAG, "No change in framerate");
                        }
                        if ((mRtmpUrl != null) && !mRtmpUrl.equalsIgnoreCase(mLastEvent.getIngestionUrl())) {
                            Log.i(TAG, "rtmp url is changed after changing Frame rate");
                        }
                        mLastEvent.saveItselfToPreference(mContext);
                        mRtmpUrl = mLastEvent.getIngestionUrl();
                        mStreamId = mLastEvent.getStreamId();
                        bundle.putString("ingestionurl", mRtmpUrl);
                        break;

                    case STATUS_GET_CHANNEL_NAME:
                        String channelName = YouTubeApi.getChannelName(youtube);
                        // An empty name fails the task. A found name is stored on the account
                        // object and returned as channelname.
                        if (channelName.length() == 0) {
                            Log.e(TAG, "Channel name is NULL");
                            throw new LVBCustomException("Channel name is NULL");
                        } else {
                            Log.i(TAG, "retrived channel name is : " + channelName);
                            if (USE_WEB_LOGIN) {
                                youTubeWebAccountSingleton.setChannelName(channelName);
                            } else {
                                youTubeAccountSingleton.setChannelName(channelName);
                            }
                            bundle.putString("channelname", channelName);
                        }
                        break;

                    case STATUS_SET_PRIVACY:
                        String privacyStatus = (String) params[1];
                        Log.i(TAG, "STATUS_SET_PRIVACY privacy : " + privacyStatus);
                        // A false result becomes the liveBroadcastNotFound message, which the
                        // LVBCustomException handler maps to ERROR_LIVE_BROADCAST_NOT_FOUND.
                        boolean status = YouTubeApi.setPrivacyStatus(youtube, mBroadcastId,
                                privacyStatus);
                        if (status) {
                            mLastEvent.setPrivacyStatus(privacyStatus);
                            mLastEvent.saveItselfToPreference(mContext);
                        } else {
                            throw new LVBCustomException("liveBroadcastNotFound");
                        }
                        break;

                    case STATUS_GET_PRIVACY:
                        String privacy = (String) params[1];
                        Log.i(TAG, "STATUS_GET_PRIVACY privacy : " + privacy);
                        // The privacy is read from the server, and the argument in params[1] is
                        // only logged. A null result fails as liveBroadcastNotFound.
                        privacyStatus = YouTubeApi.getPrivacyStatus(youtube, mBroadcastId);
                        if (privacyStatus != null) {
                            bundle.putString("privacystatus", privacyStatus);
                        } else {
                            throw new LVBCustomException("liveBroadcastNotFound");
                        }
                        break;

                    case STATUS_STATISTICS:
                        // The array is read by the RETURN_COUNT_TYPE indexes, and the three counts
                        // go out as strings. The poll is posted again only while statistics are
                        // enabled, so turning them off ends the loop after the current run.
                        String statisticsViewStr[] = YouTubeApi.getStatisticsCount(youtube,
                                mBroadcastId);
                        String viewCount = statisticsViewStr[RETURN_COUNT_TYPE_CURRENT_VIEWER];
                        String likeCount = statisticsViewStr[RETURN_COUNT_TYPE_LIKE];
                        String dislikeCount = statisticsViewStr[RETURN_COUNT_TYPE_DISLIKE];
                        bundle.putString("viewcount", viewCount);
                        bundle.putString("likecount", likeCount);
                        bundle.putString("dislikecount", dislikeCount);
                        if (mFeedStatistics && mHandler != null) {
                            mHandler.postDelayed(mCheckViewCount, mStatsPollingTimeMs);
                        }
                        break;

                    case STATUS_GET_LIFECYCLESTATUS:
                        // Skipped once ending, so a late check cannot restart the pollers.
                        if (mEventState == EVENT_STATE_ENDING) {
                            Log.d(TAG, "Event is ending. No need to check status");
                            return null;
                        }
                        String broadcastStatus = YouTubeApi.getBroadcastLifeCycleStatus(youtube,
                                mBroadcastId);
                        // liveStarting polls again in 1500 ms, and live starts the pollers. Any
                        // other status fails the task and stops the checks.
                        if ("liveStarting".equals(broadcastStatus)) {
                            if (mHandler != null) {
                                mHandler.postDelayed(mCheckLiveStatus, LIVE_CHECK_TIME_MILLIS); // check
                                                                                                 // event
                                                                                                 // status
                            }
                        } else if ("live".equals(broadcastStatus)) {
                            mEventState = EVENT_STATE_START_SUCCESS;
                            if (mHandler != null) {
                                long DELAY_TIME = 0;
                                // A normal start, or a resume given STREAM_ACTIVE, reports SUCCESS
                                // on the main thread: at once for a start and after 5000 ms for a
                                // resume. The posted runnable removes leftover lifecycle checks,
                                // starts the enabled pollers with their intervals and then
                                // notifies the listener.
                                if (mResumeEventStatus == STREAM_ACTIVE) {
                                    if (mIsResumePending) {
                                        DELAY_TIME = LIVE_CHECK_TIME_DELAY;
                                    }
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mHandler != null) {
                                                mHandler.removeCallbacks(mCheckLiveStatus);
                                                Log.i(TAG, "lifecycleStatus is live now.");

                                                if (mFeedStatistics) {
                                                    // check
                                                    // statistics.
                                                    mHandler.postDelayed(mCheckViewCount,
                                                            mStatsPollingTimeMs);
                                                }

                                                if (mLiveChatFeed) {
                                                    mHandler.postDelayed(mFecthLiveChatFeed,
                                                            mChatPollingTimeMs);
                                                }

                                                if (mListener != null && isSameGeneration(generation)) {
                                                    mListener.onReceiveEventStatus(
                                                            STATUS_START_EVENT,
                                                            SUCCESS,
                                                            bundle);
                                                }
                                            }
                                        }
                                    }, DELAY_TIME);
                                } else {
                                    // A resume with any other status only clears the resume state
                                    // and restarts the enabled pollers, with no SUCCESS report.
                                    mResumeEventStatus = STREAM_ACTIVE;
                                    mIsResumePending = false;
                                    mHandler.removeCallbacks(mCheckLiveStatus);
                                    Log.i(TAG, "youtube already started.");

                                    if (mFeedStatistics) {
                                        // check statistics.
                                        mHandler.postDelayed(mCheckViewCount, mStatsPollingTimeMs);
                                    }

                                    if (mLiveChatFeed) {
                                        mHandler.postDelayed(mFecthLiveChatFeed, mChatPollingTimeMs);
                                    }
                                }
                            }
                        } else {
                            Log.e(TAG, "lifecycleStatus is not proper");
                            throw new LVBCustomException("lifecycleStatus is not proper");
                        }
                        break;

                    default:
                        Log.d(TAG, "Unhandled Task " + task);
                        break;
                    }

                    // Start, lifecycle and broadcasting-event lookup have their own reporting
                    // paths, so they are left out of this generic SUCCESS.
                    if (mListener != null) {
                        if ((task != STATUS_START_EVENT)
                                && (task != STATUS_GET_LIFECYCLESTATUS)
                                && (task != STATUS_GET_BROADCASTING_EVENT)) {
                            if (isSameGeneration(generation)) {
                                mListener.onReceiveEventStatus(task,
                                        SUCCESS, bundle);
                            }
                        }
                    }
                } catch (UserRecoverableAuthIOException useraccountexception) {
                    // An authorization error is reported with its recovery intent in the bundle,
                    // so the client can ask the user to grant access again. Without an intent,
                    // nothing is sent.
                    Log.d(TAG, "Authorization Exception " + useraccountexception);
                    bundle.putInt("errortype", ERROR_AUTHORIZATION);

                    if ((mListener != null) && isSameGeneration(generation)) {
                        if (useraccountexception.getIntent() != null) {
                            bundle.putParcelable("intent", useraccountexception.getIntent());
                            mListener.onReceiveEventStatus(task,
                                    ERROR, bundle);
                        } else {
                            Log.e(TAG,
                                    "Intent of UserRecoverableAuthIOException is null");
                        }
                    }
                } catch (GoogleJsonResponseException e) {
                    GoogleJsonError er = e.getDetails();
                    Log.e(TAG, "GoogleJsonResponseException code: " + e + " details: "
                            + er);
                    List<GoogleJsonError.ErrorInfo> errInfoList = null;
                    // A failed create forgets the saved event, so the next create builds a new
                    // broadcast instead of trying that one again.
                    if (task == STATUS_CREATE_EVENT) {
                        YouTubeEventData.clearLastEventDataFromPreference(mContext);
                    }
                    if ((mListener != null) && (isSameGeneration(generation))) {
                        if (er != null) {
                            errInfoList = (ArrayList<GoogleJsonError.ErrorInfo>) er.getErrors();
                        }

                        if (errInfoList == null) {
                            Log.d(TAG, "errInfoList is null");
                             // With no error details, end and delete count a 500 Internal Server
                             // Error message as SUCCESS. Every other case is reported as ERROR.
                             if ((task == STATUS_END_EVENT) ||
                                     (task == STATUS_DELETE_EVENT)) {
                                 if ((e.getMessage() != null) &&
                                         e.getMessage().contains("500 Internal Server Error")) {
                                     mListener.onReceiveEventStatus(task,
                                             SUCCESS, bundle);
                                 } else {
                                     mListener.onReceiveEventStatus(task,
                                             ERROR, bundle);
                                 }
                             } else {
                                 mListener.onReceiveEventStatus(task,
                                         ERROR, bundle);
                             }
                        } else {
                            // One callback is sent per error entry, so a response with two entries
                            // produces two reports. Redundant or invalid transitions count as
                            // SUCCESS, and a missing broadcast counts as success only for end and
                            // delete. Each named reason sets its own errortype before ERROR is
                            // sent.
                            for (GoogleJsonError.ErrorInfo errInfo : errInfoList) {
                                if ("liveStreamingNotEnabled".equals(errInfo.getReason())) {
                                    bundle.putInt("errortype",
                                            ERROR_LIVESTREAM_NOT_ENABLED);
                                    mListener.onReceiveEventStatus(task,
                                            ERROR, bundle);
                                } else if ("errorStreamInactive".equals(errInfo.getReason())) {
                                    bundle.putInt("errortype", ERROR_STREAM_INACTIVE);
                                    mListener.onReceiveEventStatus(task,
                                            ERROR, bundle);
                                } else if ("redundantTransition".equals(errInfo.getReason()) ||
                                        "invalidTransition".equals(errInfo.getReason())) {
                                    mListener.onReceiveEventStatus(task,
                                            SUCCESS, bundle);
                                } else if ("invalidScheduledStartTime".equals(errInfo.getReason())) {
                                    bundle.putInt("errortype", ERROR_INVALID_SCHEDULE_START_TIME);
                                    mListener.onReceiveEventStatus(task,
                                            ERROR, bundle);
                                } else if ("liveBroadcastNotFound".equals(errInfo.getReason())) {
                                    Log.d(TAG, "Live broadcast not found");
                                    if ((task == STATUS_END_EVENT) ||
                                            (task == STATUS_DELETE_EVENT)) {
                                        mListener.onReceiveEventStatus(task,
                                                SUCCESS, bundle);
                                    } else {
                                        bundle.putInt("errortype", ERROR_LIVE_BROADCAST_NOT_FOUND);
                                        mListener.onReceiveEventStatus(task,
                                                ERROR, bundle);
                                    }
                                } else if ("livePermissionBlocked".equals(errInfo.getReason())) {
                                    bundle.putInt("errortype", ERROR_ACCOUNT_BLOCKED);
                                    mListener.onReceiveEventStatus(task,
                                            ERROR, bundle);
                                } else if ("youtubeSignupRequired".equals(errInfo.getReason())) {
                                    bundle.putInt("errortype", ERROR_CHANNEL_DOES_NOT_EXIST);
                                    mListener.onReceiveEventStatus(task,
                                            ERROR, bundle);
                                } else {
                                    mListener.onReceiveEventStatus(task,
                                            ERROR, bundle);
                                }
                            }
                        }
                    }
                } catch (LVBCustomException e) {
                    // liveBroadcastNotFound comes from the privacy tasks. End and delete treat it
                    // as SUCCESS, and other tasks report ERROR_LIVE_BROADCAST_NOT_FOUND.
                    if ("liveBroadcastNotFound".equalsIgnoreCase(e.getMessage())) {
                        Log.d(TAG, "Live broadcast not found");
                        if ((mListener != null) && isSameGeneration(generation)) {
                            if ((task == STATUS_END_EVENT) ||
                                    (task == STATUS_DELETE_EVENT)) {
                                mListener.onReceiveEventStatus(task,
                                        SUCCESS, bundle);
                            } else {
                                bundle.putInt("errortype", ERROR_LIVE_BROADCAST_NOT_FOUND);
                                mListener.onReceiveEventStatus(task,
                                        ERROR, bundle);
                            }
                        }
                    } else {
                        Log.d(TAG, "LVBCustomException " + e);
                        if ((mListener != null) && isSameGeneration(generation)) {
                            mListener.onReceiveEventStatus(task,
                                    ERROR, bundle);
                        }
                    }

                    // After a failure, delete falls through to resetInfo, while every other task
                    // returns here.
                    if (task != STATUS_DELETE_EVENT) {
                        return null;
                    }
                } catch (IOException e) {
                    // A handshake failure whose message mentions certificate validation is tagged
                    // ERROR_INVALID_SCHEDULE_START_TIME. Other I/O errors report a plain ERROR.
                    if (e instanceof SSLHandshakeException) {
                        Log.d(TAG, "SSLHandshakeException exception " + e.getMessage());
                        if ((mListener != null) && isSameGeneration(generation)) {
                            if ((e.getMessage() != null)
                                    && e.getMessage().contains("Could not validate certificate")) {
                                bundle.putInt("errortype", ERROR_INVALID_SCHEDULE_START_TIME);
                            }
                            mListener.onReceiveEventStatus(task,
                                    ERROR, bundle);
                        }
                    } else {
                        Log.d(TAG, "IOException exception " + e);
                        if ((mListener != null) && isSameGeneration(generation)) {
                            mListener.onReceiveEventStatus(task,
                                    ERROR, bundle);
                        }
                    }
                    if (task != STATUS_DELETE_EVENT) {
                        return null;
                    }
                } catch (Exception e) {
                    // Catches runtime exceptions thrown in the switch, such as
                    // NullPointerException or ClassCastException, and reports a plain ERROR.
                    Log.d(TAG, "Exception exception " + e);
                    if ((mListener != null) && isSameGeneration(generation)) {
                        mListener.onReceiveEventStatus(task,
                                ERROR, bundle);
                    }
                    if (task != STATUS_DELETE_EVENT) {
                        return null;
                    }
                }

                // Delete always clears local state here, whether the server call succeeded or
                // threw.
                if (task == STATUS_DELETE_EVENT) {
                    resetInfo();
                }
            }
            return null;
        }
    }

    /**
     * Polls live chat outside mLock. Its params hold the task code and the generation captured
     * when queued.
     */
    private class GetChatMessagesTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            int task = (Integer) params[0];
            int generation = (Integer) params[1];

            Log.d(TAG, "Received request for task " + task + " with live Id " + mLiveChatId);

            // Uses mCredential as it stands, without rebuilding it from stored tokens.
            YouTube youtube = new YouTube.Builder(sTransport, sJsonFactory,
                    setHttpTimeout(mCredential)).setRootUrl(Util.url(YouTube.DEFAULT_ROOT_URL))
                    .setApplicationName(TAG).build();

            switch (task) {
            case STATUS_LIVE_CHAT_FEED:
                // Without a chat id nothing is fetched and the poll is not posted again, so chat
                // polling stops.
                if (mLiveChatId != null) {
                    ChatMessageListResponse chatItems = YouTubeApi.getChatItems(youtube,
                            mLiveChatId);
                    long intervalMs = chatItems.getPollingIntervalms();
                    ChatMessageList messages = chatItems.getChatMessageList();
                    int size = messages.getCount();
                    // Notify interested clients if and only if there are
                    // messages.
                    if (size > 0) {
                        if (mListener != null && isSameGeneration(generation)) {
                            mListener.onReceiveChatMessages(messages);
                        }
                    }
                    // The next poll waits for the larger of the server's suggested interval and
                    // mChatPollingTimeMs. With 10000 configured, a server value of 5000 waits
                    // 10000 and a server value of 12000 waits 12000.
                    if (mChatPollingTimeMs < intervalMs) {
                        Log.d(TAG, "ChatMessages size is " + size + " intervalMs " + intervalMs);
                        if (mLiveChatFeed && mHandler != null) {
                            mHandler.postDelayed(mFecthLiveChatFeed, intervalMs);
                        }
                    } else {
                        Log.d(TAG, "ChatMessages size is " + size + " intervalMs "
                                + mChatPollingTimeMs);
                        if (mLiveChatFeed && mHandler != null) {
                            mHandler.postDelayed(mFecthLiveChatFeed, mChatPollingTimeMs);
                        }
                    }
                }
                break;

            default:
                Log.d(TAG, "GetChatMessagesTask: Unhandled task " + task);
                break;
            }
            return null;
        }
    }

    /**
     * Enumeration of the privacy status configured for the YouTube Live Event.
     */
    public enum PRIVACY_STATUS {
        PUBLIC, PRIVATE, UNLISTED
    }
}
