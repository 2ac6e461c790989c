/*
 * Base class for live broadcast managers. It holds the context, client id, service type, a
 * generation number, the listener wrapper, the Facebook and Twitter account objects, and a task
 * handler thread that subclasses supply. Requests are packed into Messages by
 * composeAndInitiateTask, stamped with the current generation, and queued on the handler of
 * mTaskHandlerThread. BaseTaskHandler then runs them on that thread: it posts to Facebook or
 * Twitter, or it relays queued status messages to mListener. Relayed statuses and the exception
 * path are dropped when the message's generation no longer equals mGeneration. mTaskHandlerThread
 * and its handler must exist before any queuing or SNS initialization, because they are used
 * without a null check.
 */
package com.sec.lvb.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.samsung.msca.samsungvr.sdk.UserLiveEvent;
import com.sec.lvb.internal.impl.facebook.FacebookAccessTokenUtil;
import com.sec.lvb.internal.impl.facebook.FacebookAccount;
import com.sec.lvb.internal.impl.twitter.TwitterAccount;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Abstract LVBManagerBase File. Contains UI operations and broadcast operation
 * related abstract and concrete methods.
 *
 */
public abstract class LVBManagerBase implements ILVBManager {
    /**
     * Tag for logging
     */
    private static String TAG = Util.getLogTag(LVBManagerBase.class);

    // Key constants.
    /** key for generation of task */
    protected static final String FIELD_GENERATION = "generation_field";
    /**
     * key for the original task carried by a status message
     */
    protected static final String FIELD_TASK = "task";

    // Constant task numbers
    protected static final int TASK_SEND_DUMMY_SUCCESS = 20090;
    /**
     * With TASK_SEND_DUMMY_SUCCESS above, these message codes do no work of their own. Each
     * carries the originally requested task under FIELD_TASK, and BaseTaskHandler reports that
     * task to the listener as SUCCESS, ERROR or ERROR_UNSUPPORTED_OPERATION.
     */
    protected static final int TASK_SEND_ERROR = 20091;
    protected static final int TASK_SEND_UNSUPPORTED_OPERATION = 20092;

    /**
     * These keys name the message and link in a task's Bundle. The Facebook case also copies them
     * straight into the Graph request parameters, so they double as the /me/feed field names.
     */
    private static final String FIELD_SNS_MESSAGE = "message";
    private static final String FIELD_SNS_LINK = "link";

    protected Context mContext;
    protected String mClientId;
    /**
     * Every queued message is stamped with this value, and isSameGeneration compares it when the
     * message is handled. This class only reads it, so any change that invalidates already-queued
     * statuses must be made by a subclass.
     */
    protected int mGeneration;
    /**
     * This receives every status report. It is created in the constructor and recreated lazily in
     * setListener and setContext if it has become null.
     */
    protected LVBManagerBigData mListener;
    protected FacebookAccount mFacebookAccountInstance;
    protected TwitterAccount mTwitterAccountInstance;
    /**
     * Nothing here assigns this field. A subclass must set it, and its handler must be prepared,
     * before composeAndInitiateTask, initializeFacebook or initializeTwitter run, since each of
     * them dereferences it directly.
     */
    protected BaseTaskHandlerThread mTaskHandlerThread;

    protected int mServiceType;

    /**
     * These polling intervals are in milliseconds and are not used in this class.
     */
    protected static final int CONSTANT_STATS_POLLING_TIME = 3000;
    protected static final int CONSTANT_CHAT_POLLING_TIME = 5000;

    /**
     * The account objects come from getInstance with the same context and client id. setContext
     * later pushes new contexts into them.
     */
    protected LVBManagerBase(Context context, String clientId, int serviceType) {
        mContext = context;
        mClientId = clientId;
        mServiceType = serviceType;

        // Initialize Facebook and Twitter account instances to handle their
        // respective sign-in flow.
        mFacebookAccountInstance = FacebookAccount.getInstance(mContext, mClientId);
        mTwitterAccountInstance = TwitterAccount.getInstance(mContext, mClientId);

        mListener = new LVBManagerBigData(mContext, mServiceType);

    }

    @Override
    public void setListener(ILVBManagerListener listener) {
        Log.d(TAG, "setListener");

        // The constructor already creates mListener, so this branch only runs if a subclass has
        // cleared the field.
        if (mListener == null) {
            mListener = new LVBManagerBigData(mContext, mServiceType);
        }

        mListener.setListener(listener);
        // The same listener also goes to both account objects, so their sign-in results reach the
        // caller without passing through mListener.
        mFacebookAccountInstance.setListener(listener);
        mTwitterAccountInstance.setListener(listener);
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
        if (mListener == null) {
            mListener = new LVBManagerBigData(mContext, mServiceType);
        }
        // The new context is forwarded to the listener wrapper and to both account objects, so
        // that all of them use the same context.
        mListener.setContext(mContext);
        mFacebookAccountInstance.setContext(mContext);
        mTwitterAccountInstance.setContext(mContext);
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    /**
     * Base class for generic handler to execute various operations
     */
    public class BaseTaskHandler extends android.os.Handler {
        /**
         * The looper decides which thread runs handleMessage. Blocking network calls below
         * therefore hold up every later message on that looper.
         */
        public BaseTaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The generation is read and then removed first, so the extras passed on to the
            // listener never contain it. A message sent without the key reads as generation 0.
            final int taskIncoming = msg.what;
            final Bundle extras = msg.getData();
            final int msgGeneration;
            msgGeneration = extras.getInt(FIELD_GENERATION);
            extras.remove(FIELD_GENERATION);

            // This collects the error type while a post is in progress. The catch block at the end
            // reuses it, so an error type set just before a throw reaches the listener.
            final Bundle properties = new Bundle();
            try {
                switch (taskIncoming) {
                    // Facebook SNS post
                    case STATUS_FACEBOOK_SNS_POSTING: {
                        final AccessToken accessToken = mFacebookAccountInstance
                                .getAccessToken();
                        // Throwing here jumps to the common catch, which reports ERROR with
                        // errortype ERROR_INVALID_ACCOUNT, but only if the generation still
                        // matches.
                        if (accessToken == null) {
                            Log.d(TAG, "Something wrong with account");
                            properties.putInt("errortype", ERROR_INVALID_ACCOUNT);
                            throw new LVBCustomException("Invalid account");
                        }

                        Log.v(TAG, "Posting to FB SNS");
                        // A missing message or link leaves a null value under that key, because
                        // getString on an absent key returns null.
                        Bundle params = new Bundle();
                        params.putString(LVBManagerBase.FIELD_SNS_MESSAGE,
                                extras.getString(FIELD_SNS_MESSAGE));
                        params.putString(LVBManagerBase.FIELD_SNS_LINK,
                                extras.getString(FIELD_SNS_LINK));

                        // executeAndWait blocks this handler thread until the Graph call finishes.
                        // Later tasks queued on the same looper wait behind it.
                        new GraphRequest(accessToken, "/me/feed", params, HttpMethod.POST,
                                new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        // A null response produces no status at all. The ERROR and
                                        // SUCCESS reports in this callback are not filtered by
                                        // generation.
                                        if (response != null) {
                                            if (response.getError() != null) {
                                                Log.e(TAG, "Post failed with error "
                                                        + response.getError());
                                                int errorType = FacebookAccount
                                                        .getFacebookErrorType(response.getError()
                                                                .getErrorCode());
                                                // Refresh the cached permissions only when the
                                                // post failed for missing permissions
                                                if (errorType == ERROR_INSUFFIECIENT_PERMISSIONS
                                                        && accessToken != null) {
                                                    // Only a permissions error triggers a refresh. That
                                                    // refresh is a second blocking Graph request,
                                                    // /me/permissions, on the same thread, and its
                                                    // result updates the locally cached grant and
                                                    // decline sets.
                                                    getAndUpdateFacebookCurrentPermissions(
                                                            accessToken);
                                                }

                                                properties.putInt("errortype", errorType);

                                                if (mListener != null) {
                                                    mListener
                                                            .onReceiveEventStatus(taskIncoming,
                                                                    ERROR,
                                                                    properties);
                                                }
                                            } else {
                                                Log.v(TAG, "Posted successfully to FB SNS ");
                                                Log.v(TAG, "Response is " + response.getJSONObject());
                                                if (mListener != null) {
                                                    mListener
                                                            .onReceiveEventStatus(taskIncoming,
                                                                    SUCCESS,
                                                                    properties);
                                                }
                                            }
                                        }
                                    }
                                }).executeAndWait();

                        Log.v(TAG, "Posting done");
                    }
                    break;

                    // Twitter SNS post
                    case STATUS_TWITTER_SNS_POSTING: {
                        // A missing Twitter token takes the same route as the Facebook case: it
                        // reports ERROR_INVALID_ACCOUNT through the common catch.
                        final twitter4j.auth.AccessToken accessToken = mTwitterAccountInstance
                                .getAccessToken();

                        if (null == accessToken) {
                            Log.d(TAG, "Something wrong with twitter account");
                            properties.putInt("errortype", ERROR_INVALID_ACCOUNT);
                            throw new LVBCustomException("Invalid account");
                        }

                        final Twitter twitter = mTwitterAccountInstance
                                .getTwitterInstance(accessToken);
                        // The tweet is the message, a space, then the link. If either is absent,
                        // string concatenation inserts the text "null"; for example, message "Live
                        // now" with no link becomes "Live now null".
                        String tweet = extras.getString(FIELD_SNS_MESSAGE) + " "
                                + extras.getString(FIELD_SNS_LINK);
                        try {
                            // updateStatus is a synchronous network call, so it also blocks the
                            // handler thread. Success is only logged here and is not reported to
                            // the listener.
                            Status status = twitter.updateStatus(tweet);
                            Log.d(TAG, " Twitter post response is " + status);
                        } catch (TwitterException e) {
                            // The error type is derived from the HTTP status code and the Twitter
                            // error code. It is stored before rethrowing, so the common catch
                            // reports ERROR with that type.
                            properties.putInt("errortype",
                                    TwitterAccount.getTwitterErrorType(e.getStatusCode(), e.getErrorCode()));
                            throw e;
                        }
                    }
                    break;

                    case TASK_SEND_DUMMY_SUCCESS: {
                        // The original task is read and removed, and the remaining extras are
                        // handed to the listener unchanged. For example, sendSuccessStatus(T, 0,
                        // b) ends here as onReceiveEventStatus(T, SUCCESS, b without FIELD_TASK).
                        int originalTask = extras.getInt(FIELD_TASK);
                        extras.remove(FIELD_TASK);

                        // A status queued under an older generation is silently discarded here, so
                        // results from a superseded request never reach the listener.
                        if (mListener != null && isSameGeneration(msgGeneration)) {
                            mListener.onReceiveEventStatus(originalTask,
                                    SUCCESS, extras);
                        }
                    }
                    break;

                    case TASK_SEND_ERROR: {
                        int originalTask = extras.getInt(FIELD_TASK);
                        extras.remove(FIELD_TASK);

                        if (mListener != null && isSameGeneration(msgGeneration)) {
                            mListener.onReceiveEventStatus(originalTask,
                                    ERROR, extras);
                        }
                    }
                    break;

                    case TASK_SEND_UNSUPPORTED_OPERATION: {
                        int originalTask = extras.getInt(FIELD_TASK);
                        extras.remove(FIELD_TASK);

                        if (mListener != null && isSameGeneration(msgGeneration)) {
                            mListener.onReceiveEventStatus(originalTask,
                                    ERROR_UNSUPPORTED_OPERATION, extras);
                        }
                    }
                    break;

                    // An unknown message code is only logged. No status is sent for it.
                    default:
                        Log.d(TAG, " Not Supported " + taskIncoming);
                        break;
                }

            } catch (InterruptedException | TwitterException | LVBCustomException e) {
                // Every listed exception is reported as ERROR for the incoming code itself, for
                // example STATUS_TWITTER_SNS_POSTING, using whatever errortype properties already
                // holds. It is also filtered by generation.
                Log.d(TAG, "Exception " + e);
                if (mListener != null && isSameGeneration(msgGeneration)) {
                    mListener.onReceiveEventStatus(taskIncoming,
                            ERROR, properties);
                }
            }
        }
    }

    /**
     * Abstract handler thread. Must be extended by implementations.
     */
    public abstract class BaseTaskHandlerThread extends HandlerThread {
        /**
         * Common handler to post and receive common events
         */
        protected Handler mTaskHandler;

        /**
         * The name only labels the thread. The thread still has to be started before its Looper is
         * available.
         */
        public BaseTaskHandlerThread(String name) {
            super(name);
        }

        /**
         * getHandler returns null until an implementation of this method assigns mTaskHandler.
         */
        public abstract void prepareHandler();

        public Handler getHandler() {
            return mTaskHandler;
        }
    }

    /**
     * These broadcast-upload hooks are no-ops by default. Subclasses that stream data override
     * them.
     */
    @Override
    public void setIsProdServer(boolean isLive) {
    }

    @Override
    public void sendBroadcastDataToHttp(byte[] buffer,
            UserLiveEvent.Result.UploadSegmentAsBytes callback, Object closure) {
    }

    @Override
    public void cancelBroadcastDataToHttp(Object closure) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go only to the Facebook account, which needs them to finish its login
        // flow.
        mFacebookAccountInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void resumeBroadcastEvent(String userToken, int timeout) {
        Log.d(TAG, "resumeBroadcastEvent");
    }

    /**
     * Selects the given account without an activity.
     *
     * @param accountName Name of account
     */
    @Override
    public void selectAccount(String accountName) {
        // This overload passes a null activity to the abstract two-argument selectAccount.
        selectAccount(accountName, null);
    }

    @Override
    public boolean isServicePackageAvailable() {
        // These defaults report the service package as always available and never disabled,
        // whatever activity is given.
        return true;
    }

    @Override
    public boolean isServicePackageAvailable(Activity activity) {
        return true;
    }

    @Override
    public boolean isServicePackageDisabled() {
        return false;
    }

    @Override
    public boolean isServicePackageDisabled(Activity activity) {
        return false;
    }

    /**
     * Use this method to link a Facebook Account the user login credentials
     * when prompted, that binds the two together.
     */
    @Override
    public void initializeFacebook(String accountName, Activity activity) {
        if (accountName == null) {
            Log.d(TAG, "initializeFacebook accountName is NULL ");
        } else {
            Log.d(TAG, "initializeFacebook");
        }
        // The Facebook account's handler is bound to the task thread's looper, so its callbacks
        // run on the same thread as the tasks. The thread must be started before this call.
        mFacebookAccountInstance.initHandler(mTaskHandlerThread.getLooper());

        // A null name, or one different from the current account, calls chooseAccount with true. A
        // name that matches and is in getAccounts calls it with false. A name that matches but is
        // not listed ends with sendCompleteMessage(false). The name comparison ignores case.
        if (accountName == null ||
                !accountName.equalsIgnoreCase(mFacebookAccountInstance.getAccountName())) {
            mFacebookAccountInstance.chooseAccount(STATUS_FACEBOOK_INITIALIZATION,
                    true, activity);
        } else {
            if (mFacebookAccountInstance.getAccounts().contains(accountName)) {
                mFacebookAccountInstance.chooseAccount(STATUS_FACEBOOK_INITIALIZATION,
                        false, activity);
            } else {
                mFacebookAccountInstance.sendCompleteMessage(false);
            }
        }
    }

    /**
     * Posts the message and link from the parameters map to the Facebook
     * account.
     *
     * @param parameters {@link Map} of parameter keys to string values
     */
    @Override
    public void postSNSMessageToFacebook(Map<Integer, String> parameters) {
        postSNSTask(STATUS_FACEBOOK_SNS_POSTING, parameters);
    }

    @Override
    public String getFacebookSNSAccountName() {
        return mFacebookAccountInstance.getAccountName();
    }

    @Override
    public void initializeTwitter(String accountName, String key, String secret, Activity activity) {
        if (accountName == null) {
            Log.d(TAG, "initializeTwitter accountName is NULL");
        } else {
            Log.d(TAG, "initializeTwitter");
        }

        // The Twitter handler is bound to the same task looper before any account work starts.
        mTwitterAccountInstance.initHandler(mTaskHandlerThread.getLooper());
        // If the name matches the current Twitter account, ignoring case, that account is set
        // directly. Any other name, including null, starts chooseAccount with the supplied key and
        // secret.
        if (accountName != null &&
                accountName.equalsIgnoreCase(mTwitterAccountInstance.getAccountName())) {
            mTwitterAccountInstance.setAccount(STATUS_TWITTER_INITIALIZATION,
                    accountName, true);
        } else {
            mTwitterAccountInstance.chooseAccount(activity, key, secret);
        }
    }

    @Override
    public void postSNSMessageToTwitter(Map<Integer, String> parameters) {
        postSNSTask(STATUS_TWITTER_SNS_POSTING, parameters);
    }

    @Override
    public String getTwitterSNSAccountName() {
        return mTwitterAccountInstance.getAccountName();
    }

    /**
     * Only PARAM_SNS_MESSAGE and PARAM_SNS_LINK are copied, and any other key is logged and
     * skipped. A null map still queues the task, with empty extras.
     */
    private void postSNSTask(int task, Map<Integer, String> parameters) {
        Bundle extras = new Bundle();
        if (parameters != null) {
            Set<Map.Entry<Integer, String>> set = parameters.entrySet();

            for (Map.Entry<Integer, String> entry : set) {
                int key = entry.getKey();

                switch (key) {
                    // message
                    case PARAM_SNS_MESSAGE:
                        extras.putString(LVBManagerBase.FIELD_SNS_MESSAGE, entry.getValue());
                        break;
                    // link
                    case PARAM_SNS_LINK:
                        extras.putString(LVBManagerBase.FIELD_SNS_LINK, entry.getValue());
                        break;
                    default:
                        Log.d(TAG, "Not Supported " + key);
                }
            }
        }

        // A delay of 0 sends the message at once. The generation is stamped inside
        // composeAndInitiateTask.
        composeAndInitiateTask(task, 0, extras);
    }

    /**
     * Checks whether the supplied request code corresponds to request code to be used 
     * by LVB manager or not.
     * @param requestCode The request code
     * @return true, if supplied request code corresponds to LVB supported range
     */
    @Override
    public boolean isLVBManagerRequestCode(int requestCode) {
        // The check is an inclusive range, so it depends on every LVB request code lying
        // numerically between these two constants.
        return (requestCode >= REQUEST_GOOGLE_PLAY_SERVICES && requestCode <= REQUEST_APP_AUTH_REQUEST);
    }

    /**
     * Sends an error status for the given task
     * 
     * @param originalTask The original task that was requested
     * @param extras Information about the error occurred
     */
    protected void sendErrorStatus(int originalTask, Bundle extras) {
        // A caller's non-null Bundle is modified in place by the added FIELD_TASK. A null Bundle
        // is replaced with a new, empty one.
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putInt(FIELD_TASK, originalTask);

        composeAndInitiateTask(TASK_SEND_ERROR, 0, extras);
    }

    /**
     * Sends Success Status
     *
     * @param originalTask The original task that was requested
     * @param delayMs Delay before the status is delivered
     * @param extras Information associated
     */
    protected void sendSuccessStatus(int originalTask, long delayMs, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putInt(FIELD_TASK, originalTask);

        // The success status is delivered through the handler after delayMs. A delay of 0 or less
        // sends it immediately.
        composeAndInitiateTask(TASK_SEND_DUMMY_SUCCESS, delayMs, extras);
    }

    /**
     * Sends Unsupported Operation error
     *
     * @param originalTask The original task that was requested
     */
    protected void sendUnsupportedOperationError(int originalTask) {
        // A new Bundle is built here, so the listener receives empty extras for an unsupported
        // operation.
        Bundle bundle = new Bundle();

        bundle.putInt(FIELD_TASK, originalTask);

        composeAndInitiateTask(TASK_SEND_UNSUPPORTED_OPERATION, 0, bundle);
    }

    /**
     * A match means the message was queued under the current generation. A mismatch is logged with
     * both numbers and returns false.
     */
    public boolean isSameGeneration(int msgGeneration) {
        // Check the generation now
        if (mGeneration == msgGeneration) {
            return true;
        }

        Log.d(TAG, "Different generations ignore mGeneration " + mGeneration +
                " generation running is " + msgGeneration);

        return false;
    }

    public boolean isCommonTask(Message msg) {
        // This is true exactly for the five codes that BaseTaskHandler's switch handles.
        boolean flag = (msg.what == STATUS_FACEBOOK_SNS_POSTING ||
                msg.what == STATUS_TWITTER_SNS_POSTING
                || msg.what == TASK_SEND_DUMMY_SUCCESS ||
                msg.what == TASK_SEND_UNSUPPORTED_OPERATION ||
                msg.what == TASK_SEND_ERROR);

        return flag;
    }

    protected void composeAndInitiateTask(int task, long delayMs) {
        composeAndInitiateTask(task, delayMs, null);
    }

    /**
     * A FIELD_GENERATION already in extras is kept, so a caller can pin a message to an earlier
     * generation. Example: with mGeneration 3, a relayed status is stamped 3. If mGeneration
     * becomes 4 before it is handled, isSameGeneration(3) fails and the status is dropped.
     */
    protected void composeAndInitiateTask(int task, long delayMs, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }

        // Attach the latest generation
        if (!extras.containsKey(FIELD_GENERATION)) {
            extras.putInt(FIELD_GENERATION, mGeneration);
        }

        // obtainMessage ties the message to the handler that getHandler returns. If the subclass
        // has not prepared that handler, this throws a NullPointerException.
        Message msg = mTaskHandlerThread.getHandler().obtainMessage(task);
        msg.setData(extras);

        // Any delay of 0 or less falls through to an immediate send.
        if (delayMs > 0) {
            mTaskHandlerThread.getHandler().sendMessageDelayed(msg, delayMs);
        } else {
            mTaskHandlerThread.getHandler().sendMessage(msg);
        }
    }

    protected void getAndUpdateFacebookCurrentPermissions(final AccessToken accessToken) {
        // This runs synchronously on the calling thread. From the post callback, that is the task
        // handler thread.
        final GraphResponse response = processGraphRequest(accessToken, "/me/permissions",
                null, HttpMethod.GET);
        Log.d(TAG, "ReadPermissions completed with response " + response);

        // The response is used without a null check.
        if (response.getError() != null) {
            Log.e(TAG, "Read permissions failed with error " + response.getError());
        } else if (response.getJSONObject() != null) {

            try {
                // If the data field is absent, getJSONArray throws JSONException. The catch below
                // logs it, and the cached permissions stay unchanged.
                JSONArray array = response.getJSONObject().getJSONArray("data");
                if (array != null) {
                    // Update the grant/decline permission with Facebook SDK
                    Set<String> permissionGrantSet = new HashSet<String>();
                    Set<String> permissionDeclineSet = new HashSet<String>();

                    // Each entry is sorted by its status, ignoring case. Entries that are neither
                    // granted nor declined are ignored, and duplicates collapse in the sets.
                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject object = array.getJSONObject(i);
                        if ("granted".equalsIgnoreCase(object.getString("status"))) {
                            permissionGrantSet.add(object.getString("permission"));
                        } else if ("declined".equalsIgnoreCase(object.getString("status"))) {
                            permissionDeclineSet.add(object.getString("permission"));
                        }
                    }

                    // Both sets are passed together, built from a single permissions response.
                    FacebookAccessTokenUtil.updatePermissions(mContext, permissionGrantSet,
                            permissionDeclineSet);

                } else {
                    Log.e(TAG, "Permissions are null");
                }
            } catch (JSONException json) {
                Log.e(TAG, "error parsing json " + json);
            }
        }
    }

    protected GraphResponse processGraphRequest(AccessToken accessToken,
            String graphPath, Bundle parameters, HttpMethod httpMethod) {
        // This is a blocking helper. The parameters may be null, as in the permissions read above.
        return new GraphRequest(accessToken, graphPath, parameters, httpMethod).executeAndWait();
    }

    /**
     * The broadcast lifecycle, account listing, info queries, polling and release are all left to
     * subclasses. The subclasses also own mTaskHandlerThread.
     */
    @Override
    public abstract void createBroadcastEvent(Map<Integer, Object> parameters);

    @Override
    public abstract void deleteBroadcastEvent();

    @Override
    public abstract List<String> getAccounts();

    @Override
    public abstract void getInfoAsync(int infoType, Map<Integer, Object> parameters);

    @Override
    public abstract String getSelectedAccount();

    @Override
    public abstract void receiveEventStatistics(boolean enable, int interval);

    @Override
    public abstract void receiveLiveChatFeed(boolean enable, int interval);

    @Override
    public abstract void release();

    @Override
    public abstract void reset();

    /**
     * The one-argument selectAccount above delegates here with a null activity, so implementations
     * must accept a null activity.
     */
    @Override
    public abstract void selectAccount(String accountName, Activity activity);

    @Override
    public abstract void startBroadcastEvent();

    @Override
    public abstract void stopBroadcastEvent();

    @Override
    public abstract void updateBroadcastEvent(int field, String value);

    @Override
    public abstract void updateBroadcastEvent(Map<Integer, Object> parameters);

}
