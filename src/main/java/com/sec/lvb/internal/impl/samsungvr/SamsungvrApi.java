/*
 * Turns the asynchronous user and live-event calls of the SamsungVR SDK into blocking static
 * methods that either return a result or throw LVBCustomException. Each public call first resets
 * the shared status, clears its result field where it has one, and creates a new latch with a
 * count of one. It then hands the SDK one of the static callback objects and waits on that latch.
 * The callback method the SDK invokes stores its outcome under mVariablesLock and counts the latch
 * down, and the caller then reads that outcome under the same lock. The latch, status and result
 * fields are single static slots shared by every method, so calls need to run one at a time: a
 * call started while another is waiting replaces the latch and results the first one depends on.
 * getReactionCount stands apart and only reads reaction totals from an event that has already been
 * fetched.
 */
package com.sec.lvb.internal.impl.samsungvr;

import android.util.Log;

import com.samsung.msca.samsungvr.sdk.User;
import com.samsung.msca.samsungvr.sdk.UserLiveEvent;
import com.samsung.msca.samsungvr.sdk.UserVideo;
import com.samsung.msca.samsungvr.sdk.VR;
import com.sec.lvb.internal.LVBCustomException;
import com.sec.lvb.internal.Util;
import com.sec.lvb.manager.ILVBManager;

import java.util.concurrent.CountDownLatch;

final public class SamsungvrApi {
    private static final String TAG = Util.getLogTag(SamsungvrApi.class);
    /**
     * Guards the status, exception and result fields. Callbacks write them, and the blocked caller
     * reads them after the latch opens.
     */
    private static final Object mVariablesLock = new Object();
    // Each blocking call waits on this latch until its SDK callback fires.
    private static CountDownLatch mCountdownLatch;

    /**
     * Result slot for getUserBySessionToken. It is cleared before each request and set only by the
     * success callback, so it stays null after a cancel, failure or exception.
     */
    private static User mUser;
    /**
     * Every callback sets this in the same locked block as a FAILURE or EXCEPTION status. Whenever
     * the status says FAILURE or EXCEPTION, this field therefore holds the exception for that
     * outcome. It is never cleared, but callers throw it only when the status says so.
     */
    private static LVBCustomException mCallbackException;
    /**
     * Result slot shared by createLiveEvent and queryUserLiveEvent. Both clear it before their
     * request, and only their two success callbacks fill it.
     */
    private static UserLiveEvent mUserLiveEvent;

    /**
     * Outcome of the latest request. Each public method sets SUCCESS before calling the SDK, and
     * no callback writes it. The status is therefore still SUCCESS afterwards only when a success
     * callback fired.
     */
    private static enum CALLBACK_STATUS {
        SUCCESS,
        FAILURE,
        CANCELLED,
        EXCEPTION
    };

    /**
     * Read only after the latch opens. EXCEPTION and FAILURE make the caller throw. CANCELLED
     * makes the permission, title, description and update methods return false. The remaining
     * methods return their result field or SDK return value unchanged.
     */
    private static CALLBACK_STATUS mCallbackStatus;

    /**
     * Callback for createLiveEvent. Every branch stores its outcome under the lock and only then
     * counts down, so the caller never wakes before the outcome is in place.
     */
    private static User.Result.CreateLiveEvent mCreateEventCallback
            = new User.Result.CreateLiveEvent() {
        @Override
        public void onCancelled(Object o) {
            Log.d(TAG," CreateLiveEvent onCancelled");
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.CANCELLED;
            }
            // The latch is counted down after leaving the synchronized block, so the woken caller
            // can take the lock at once to read the status.
            mCountdownLatch.countDown();
        }

        @Override
        public void onException(Object o, Exception e) {
            Log.d(TAG, " CreateLiveEvent onException " + e.getMessage());
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.EXCEPTION;
                mCallbackException = new LVBCustomException(e.toString());
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onFailure(Object o, int i) {
            Log.d(TAG, " CreateLiveEvent onFailure " + i);
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.FAILURE;
                // Only failure code 1 gets a specific error. onFailure(o, 1) yields
                // ERROR_INSUFFICIENT_CREDITS, while onFailure(o, 2) or any other code yields
                // ERROR_UNKNOWN.
                int errorCode = ILVBManager.ERROR_UNKNOWN;
                if (i == 1) {
                    errorCode = ILVBManager.ERROR_INSUFFICIENT_CREDITS;
                }
                mCallbackException = new LVBCustomException(
                        errorCode, "Create Live Event Failed");
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onSuccess(Object o, UserLiveEvent userLiveEvent) {
            Log.d(TAG, " CreateLiveEvent onSuccess");
            synchronized (mVariablesLock) {
                mUserLiveEvent = userLiveEvent;
            }
            mCountdownLatch.countDown();
        }
    };

    /**
     * Callback for queryUserLiveEvent. It fills the same mUserLiveEvent slot as creation, so the
     * caller receives the event object the SDK hands back.
     */
    private static UserLiveEvent.Result.QueryLiveEvent mQueryLiveEvent
            = new UserLiveEvent.Result.QueryLiveEvent() {
        @Override
        public void onCancelled(Object o) {
            Log.d(TAG, " QueryLiveEvent onCancelled");
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.CANCELLED;
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onException(Object o, Exception e) {
            Log.d(TAG, " QueryLiveEvent onException " + e.getMessage());
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.EXCEPTION;
                mCallbackException = new LVBCustomException(e.toString());
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onFailure(Object o, int i) {
            Log.d(TAG, " QueryLiveEvent onFailure " + i);
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.FAILURE;
                // Unlike creation and token lookup, the failure code here is only logged, and the
                // exception carries just a message.
                mCallbackException = new LVBCustomException(
                        "Query Live Event Failed");
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onSuccess(Object o, UserLiveEvent userLiveEvent) {
            Log.d(TAG, " QueryLiveEvent onSuccess ");
            synchronized (mVariablesLock) {
                mUserLiveEvent = userLiveEvent;
            }
            mCountdownLatch.countDown();
        }
    };

    /**
     * Callback for getUserBySessionToken. The success branch stores the User the SDK delivers for
     * the token.
     */
    private static VR.Result.GetUserBySessionToken mGetUserBySessionTokenCallback =
            new VR.Result.GetUserBySessionToken() {
        @Override
        public void onCancelled(Object o) {
            Log.d(TAG, " GetUserBySessionToken onCancelled");
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.CANCELLED;
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onException(Object o, Exception e) {
            Log.d(TAG, " GetUserBySessionToken onException " + e.getMessage());
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.EXCEPTION;
                mCallbackException = new LVBCustomException(e.toString());
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onFailure(Object o, int i) {
            Log.d(TAG, "GetUserBySessionToken onFailure " + i);
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.FAILURE;
                int errorCode = ILVBManager.ERROR_UNKNOWN;
                // Failure code 1002 maps to ERROR_ACCOUNT_BLOCKED. Every other code, for example
                // 1001, becomes ERROR_UNKNOWN.
                if (i == 1002) {
                    errorCode = ILVBManager.ERROR_ACCOUNT_BLOCKED;
                }
                mCallbackException = new LVBCustomException(
                        errorCode, "Get user by session token Failed");
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onSuccess(Object o, User user) {
            Log.d(TAG, " GetUserBySessionToken onSuccess");
            synchronized (mVariablesLock) {
                mUser = user;
            }
            mCountdownLatch.countDown();
        }
    };

    /**
     * Callback for finishUserLiveEvent. There is no result object to store, so success only
     * releases the latch.
     */
    private static UserLiveEvent.Result.Finish mUserLiveEventFinishCallback =
            new UserLiveEvent.Result.Finish() {
        @Override
        public void onCancelled(Object o) {
            Log.d(TAG, " Finish user live event onCancelled");
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.CANCELLED;
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onException(Object o, Exception e) {
            Log.d(TAG, " Finish user live event onException " + e.getMessage());
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.EXCEPTION;
                mCallbackException = new LVBCustomException(e.toString());
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onFailure(Object o, int i) {
            Log.d(TAG, " Finish user live event onFailure " + i);
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.FAILURE;
                mCallbackException = new LVBCustomException("Finish live Event Failed");
            }
            mCountdownLatch.countDown();
        }

        // The status is not touched here. It keeps the SUCCESS value the caller set before the
        // request.
        @Override
        public void onSuccess(Object o) {
            Log.d(TAG, " Finish user live event onSuccess");
            mCountdownLatch.countDown();
        }
    };

    /**
     * Callback for deleteUserLiveEvent. It follows the same pattern as the finish callback, with
     * its own failure message.
     */
    private static UserLiveEvent.Result.DeleteLiveEvent mUserLiveEventDeleteCallback =
            new UserLiveEvent.Result.DeleteLiveEvent() {

        @Override
        public void onSuccess(Object o) {
            Log.d(TAG, " Delete user live event onSuccess");
            mCountdownLatch.countDown();
        }

        @Override
        public void onFailure(Object o, int i) {
            Log.d(TAG, " Delete user live event onFailure " + i);
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.FAILURE;
                mCallbackException = new LVBCustomException("Delete live Event Failed");
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onCancelled(Object o) {
            Log.d(TAG, " Delete user live event onCancelled");
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.CANCELLED;
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onException(Object o, Exception e) {
            Log.d(TAG, " Delete user live event onException " + e.getMessage());
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.EXCEPTION;
                mCallbackException = new LVBCustomException(e.toString());
            }
            mCountdownLatch.countDown();
        }
    };

    /**
     * Callback for setUserLiveEventPermission. A cancel here becomes a false return in that method
     * rather than an exception.
     */
    private static UserLiveEvent.Result.SetPermission mSetPermissionCallback =
            new UserLiveEvent.Result.SetPermission() {

        @Override
        public void onSuccess(Object o) {
            Log.d(TAG, " SetPermission user live event onSuccess");
            mCountdownLatch.countDown();
        }

        @Override
        public void onFailure(Object o, int i) {
            Log.d(TAG, " SetPermission user live event onFailure " + i);
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.FAILURE;
                mCallbackException = new LVBCustomException("set Permission Failed");
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onCancelled(Object o) {
            Log.d(TAG, " SetPermission user live event onCancelled");
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.CANCELLED;
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onException(Object o, Exception e) {
            Log.d(TAG, " SetPermission user live event onException " + e.getMessage());
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.EXCEPTION;
                mCallbackException = new LVBCustomException(e.toString());
            }
            mCountdownLatch.countDown();
        }
    };

    /**
     * Shared by setUserLiveEventTitle, setUserLiveEventDescription and updateUserLiveEvent, so a
     * failure in any of the three reports the same message.
     */
    private static VR.Result.SimpleCallback mSimpleCallback =
            new VR.Result.SimpleCallback() {
        @Override
        public void onCancelled(Object o) {
            Log.d(TAG, " simple callback user live event onCancelled");
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.CANCELLED;
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onException(Object o, Exception e) {
            Log.d(TAG, " simple callback user live event onException " + e.getMessage());
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.EXCEPTION;
                mCallbackException = new LVBCustomException(e.toString());
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onFailure(Object o, int i) {
            Log.d(TAG, " simple callback user live event onFailure " + i);
            synchronized (mVariablesLock) {
                mCallbackStatus = CALLBACK_STATUS.FAILURE;
                // The same message is used whichever of the three methods made the request.
                mCallbackException = new LVBCustomException("Update live event Failed");
            }
            mCountdownLatch.countDown();
        }

        @Override
        public void onSuccess(Object o) {
            Log.d(TAG, " simple callback user live event onSuccess");
            mCountdownLatch.countDown();
        }
    };

    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private SamsungvrApi() {}

    /**
     * Blocks until the SDK reports back. On failure or exception the stored LVBCustomException is
     * thrown; on cancel nothing is thrown and null is returned, because mUserLiveEvent was cleared
     * first. The InterruptedException from await and the stored exception are thrown on.
     */
    public static UserLiveEvent createLiveEvent(
            User user,
            String title,
            String description,
            UserVideo.Permission permission,
            UserLiveEvent.Source source,
            UserVideo.VideoStereoscopyType videoType,
            UserVideo.G360CameraMetadata g360CameraMetadata,
            UserLiveEvent.StreamQuality streamQuality) throws InterruptedException, LVBCustomException {
        Log.d(TAG, "createLiveEvent ");
        // Reset before the request. A cleared mUserLiveEvent means a cancel returns null instead
        // of an event left over from an earlier call.
        synchronized (mVariablesLock) {
            mUserLiveEvent = null;
            mCallbackStatus = CALLBACK_STATUS.SUCCESS;
            mCountdownLatch = new CountDownLatch(1);
        }
        // The latch must exist before this call, because the callback counts down whatever latch
        // the field holds when it fires. If the callback fires before await starts, await simply
        // returns at once.
        user.createLiveEvent(title,
                description,
                permission,
                source,
                videoType,
                null,
                g360CameraMetadata,
                null,
                streamQuality,
                mCreateEventCallback,
                null,
                null);
        // Blocks the calling thread with no timeout until one of the four callback methods counts
        // down. An interrupt ends the wait with InterruptedException and skips the status check
        // below.
        mCountdownLatch.await();
        synchronized (mVariablesLock) {
            // Read under the same lock the callback wrote under. A CANCELLED status falls through
            // to the return.
            if (mCallbackStatus == CALLBACK_STATUS.EXCEPTION ||
                    mCallbackStatus == CALLBACK_STATUS.FAILURE) {
                throw mCallbackException;
            }
        }
        return mUserLiveEvent;
    }

    /**
     * Same blocking pattern as createLiveEvent. A cancel returns null because mUser was cleared,
     * and a failure throws with ERROR_ACCOUNT_BLOCKED or ERROR_UNKNOWN as mapped in the callback.
     */
    public static User getUserBySessionToken(String sDeviceType, String sessionToken) throws InterruptedException, LVBCustomException {

        Log.d(TAG, "getUserBySessionToken ");
        synchronized (mVariablesLock) {
            mUser = null;
            mCallbackStatus = CALLBACK_STATUS.SUCCESS;
            mCountdownLatch = new CountDownLatch(1);
        }
        // The callback must be passed with the latch already created above, for the same reason as
        // in createLiveEvent.
        VR.getUserBySessionToken(sessionToken, mGetUserBySessionTokenCallback, null, null);
        mCountdownLatch.await();

        synchronized (mVariablesLock) {
            if (mCallbackStatus == CALLBACK_STATUS.EXCEPTION ||
                    mCallbackStatus == CALLBACK_STATUS.FAILURE) {
                throw mCallbackException;
            }
        }
        return mUser;
    }

    /**
     * Returns the event object delivered by the query callback rather than the argument. A cancel
     * returns null, since the slot was cleared first.
     */
    public static UserLiveEvent queryUserLiveEvent(UserLiveEvent userLiveEvent) throws InterruptedException, LVBCustomException {
        Log.d(TAG, "queryUserLiveEvent ");
        synchronized (mVariablesLock) {
            mUserLiveEvent = null;
            mCallbackStatus = CALLBACK_STATUS.SUCCESS;
            mCountdownLatch = new CountDownLatch(1);
        }
        userLiveEvent.query(mQueryLiveEvent, null, null);
        mCountdownLatch.await();

        synchronized (mVariablesLock) {
            if (mCallbackStatus == CALLBACK_STATUS.EXCEPTION ||
                    mCallbackStatus == CALLBACK_STATUS.FAILURE) {
                throw mCallbackException;
            }
        }
        return mUserLiveEvent;
    }

    /**
     * Returns the boolean the SDK finish call returned, once the callback has fired. A cancel
     * leaves that value as it was, while a failure or exception throws.
     */
    public static boolean finishUserLiveEvent(
            UserLiveEvent userLiveEvent,
            UserLiveEvent.FinishAction finishAction) throws InterruptedException, LVBCustomException {
        Log.d(TAG, "finishUserLiveEvent ");
        synchronized (mVariablesLock) {
            mCallbackStatus = CALLBACK_STATUS.SUCCESS;
            mCountdownLatch = new CountDownLatch(1);
        }
        // The SDK return value is captured before waiting. The latch is awaited whatever this
        // value is.
        boolean ret = userLiveEvent.finish(finishAction, mUserLiveEventFinishCallback, null, null);
        mCountdownLatch.await();

        synchronized (mVariablesLock) {
            if (mCallbackStatus == CALLBACK_STATUS.EXCEPTION ||
                    mCallbackStatus == CALLBACK_STATUS.FAILURE) {
                throw mCallbackException;
            }
        }
        return ret;
    }

    /**
     * Same pattern as finishUserLiveEvent. It returns the SDK delete call's boolean and throws on
     * failure or exception.
     */
    public static boolean deleteUserLiveEvent(
            UserLiveEvent userLiveEvent) throws InterruptedException, LVBCustomException {
        Log.d(TAG, "deleteUserLiveEvent ");
        synchronized (mVariablesLock) {
            mCallbackStatus = CALLBACK_STATUS.SUCCESS;
            mCountdownLatch = new CountDownLatch(1);
        }
        boolean ret = userLiveEvent.delete(mUserLiveEventDeleteCallback, null, null);
        mCountdownLatch.await();

        synchronized (mVariablesLock) {
            if (mCallbackStatus == CALLBACK_STATUS.EXCEPTION ||
                    mCallbackStatus == CALLBACK_STATUS.FAILURE) {
                throw mCallbackException;
            }
        }
        return ret;
    }

    /**
     * ret starts as true but is replaced by the SDK return value and forced to false on cancel.
     * For example, if the SDK returns true and the callback then cancels, the method returns
     * false.
     */
    public static boolean setUserLiveEventPermission(
            UserLiveEvent userLiveEvent,
            UserVideo.Permission perm) throws InterruptedException, LVBCustomException {
        boolean ret = true;
        Log.d(TAG, "setUserLiveEventPermission " + perm);
        synchronized (mVariablesLock) {
            mCallbackStatus = CALLBACK_STATUS.SUCCESS;
            mCountdownLatch = new CountDownLatch(1);
        }
        ret = userLiveEvent.setPermission(perm, mSetPermissionCallback, null, null);
        mCountdownLatch.await();

        synchronized (mVariablesLock) {
            if (mCallbackStatus == CALLBACK_STATUS.EXCEPTION ||
                    mCallbackStatus == CALLBACK_STATUS.FAILURE) {
                throw mCallbackException;
            }
            // A cancel is reported through the return value, not as an exception.
            if (mCallbackStatus == CALLBACK_STATUS.CANCELLED) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Same flow as setUserLiveEventPermission, but sends the title through mSimpleCallback.
     */
    public static boolean setUserLiveEventTitle(
            UserLiveEvent userLiveEvent,
            String title) throws InterruptedException, LVBCustomException {
        boolean ret = true;
        Log.d(TAG, "setUserLiveEventTitle " + title);
        synchronized (mVariablesLock) {
            mCallbackStatus = CALLBACK_STATUS.SUCCESS;
            mCountdownLatch = new CountDownLatch(1);
        }
        ret = userLiveEvent.setTitle(title, mSimpleCallback, null, null);
        mCountdownLatch.await();

        synchronized (mVariablesLock) {
            if (mCallbackStatus == CALLBACK_STATUS.EXCEPTION ||
                    mCallbackStatus == CALLBACK_STATUS.FAILURE) {
                throw mCallbackException;
            }
            if (mCallbackStatus == CALLBACK_STATUS.CANCELLED) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Same flow as setUserLiveEventTitle, but sends the description.
     */
    public static boolean setUserLiveEventDescription(
            UserLiveEvent userLiveEvent,
            String description) throws InterruptedException, LVBCustomException {
        boolean ret = true;
        Log.d(TAG, "setUserLiveEventDescription " + description);
        synchronized (mVariablesLock) {
            mCallbackStatus = CALLBACK_STATUS.SUCCESS;
            mCountdownLatch = new CountDownLatch(1);
        }
        ret = userLiveEvent.setDescription(description, mSimpleCallback, null, null);
        mCountdownLatch.await();

        synchronized (mVariablesLock) {
            if (mCallbackStatus == CALLBACK_STATUS.EXCEPTION ||
                    mCallbackStatus == CALLBACK_STATUS.FAILURE) {
                throw mCallbackException;
            }
            if (mCallbackStatus == CALLBACK_STATUS.CANCELLED) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Sends title, description and permission in one request. It returns false on cancel and
     * throws the shared callback's exception on failure.
     */
    public static boolean updateUserLiveEvent(
            UserLiveEvent userLiveEvent,
            String title,
            String description,
            UserVideo.Permission perm) throws InterruptedException, LVBCustomException {
        boolean ret = true;
        Log.d(TAG, "updateUserLiveEvent " + title + "," + description + "," + perm);
        synchronized (mVariablesLock) {
            mCallbackStatus = CALLBACK_STATUS.SUCCESS;
            mCountdownLatch = new CountDownLatch(1);
        }
        ret = userLiveEvent.updateLiveEvent(title,
                description, perm, mSimpleCallback, null, null);
        mCountdownLatch.await();

        synchronized (mVariablesLock) {
            if (mCallbackStatus == CALLBACK_STATUS.EXCEPTION ||
                    mCallbackStatus == CALLBACK_STATUS.FAILURE) {
                throw mCallbackException;
            }
            if (mCallbackStatus == CALLBACK_STATUS.CANCELLED) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Index positions in the array built by getReactionCount. The first six are raw counts and the
     * last two are sums, giving eight constants to match the array length.
     */
    protected static enum REACTIONS_INDEX {
        HAPPY,
        WOW,
        ANGRY,
        SAD,
        SCARED,
        SICK,
        LIKES,
        DISLIKES
    };

    /**
     * Converts the event's reaction counts to decimal strings placed by REACTIONS_INDEX ordinal.
     * It makes no SDK request and needs no latch.
     */
    public static String[] getReactionCount(UserLiveEvent userLiveEvent) {
        long likes = 0;
        long dislikes = 0;
        // The size of 8 matches the number of REACTIONS_INDEX constants. With a null event, all
        // eight entries stay null.
        String[] reactions = new String[8];
        if (userLiveEvent != null) {
            UserVideo.Reactions rect = userLiveEvent.getReactions();
            reactions[REACTIONS_INDEX.HAPPY.ordinal()] = Long.toString(rect.getHappy());
            reactions[REACTIONS_INDEX.WOW.ordinal()] = Long.toString(rect.getWow());
            reactions[REACTIONS_INDEX.ANGRY.ordinal()] = Long.toString(rect.getAngry());
            reactions[REACTIONS_INDEX.SAD.ordinal()] = Long.toString(rect.getSad());
            reactions[REACTIONS_INDEX.SCARED.ordinal()] = Long.toString(rect.getScared());
            reactions[REACTIONS_INDEX.SICK.ordinal()] = Long.toString(rect.getSick());

            // Example: happy 3 and wow 2 give likes 5, while angry 1, sad 0, scared 4 and sick 0
            // give dislikes 5.
            likes = rect.getHappy() + rect.getWow();
            dislikes = rect.getAngry() + rect.getSad() + rect.getScared() + rect.getSick();

            reactions[REACTIONS_INDEX.LIKES.ordinal()] = Long.toString(likes);
            reactions[REACTIONS_INDEX.DISLIKES.ordinal()] = Long.toString(dislikes);
            Log.d(TAG, "good : " + reactions[REACTIONS_INDEX.LIKES.ordinal()]
                    + ", bad : " + reactions[REACTIONS_INDEX.DISLIKES.ordinal()]
                    + ", happy : " + reactions[REACTIONS_INDEX.HAPPY.ordinal()]
                    + ", wow : " + reactions[REACTIONS_INDEX.WOW.ordinal()]
                    + ", angry : " + reactions[REACTIONS_INDEX.ANGRY.ordinal()]
                    + ", sad : " + reactions[REACTIONS_INDEX.SAD.ordinal()]
                    + ", scared : " + reactions[REACTIONS_INDEX.SCARED.ordinal()]
                    + ", sick : " + reactions[REACTIONS_INDEX.SICK.ordinal()]);
        } else {
            // In this case the returned array holds only nulls, so callers must handle null
            // entries.
            Log.d(TAG, "UserLiveEvent is null");
        }
        return reactions;
    }
}
