/*
 * Posts a message with a link to Facebook as a background task and reports the outcome in a toast.
 * onPreExecute makes sure the Facebook SDK is initialized on the UI thread. doInBackground then
 * gets the Facebook service manager, registers this object as its listener and submits the post.
 * The result arrives later through onReceiveEventStatus, which shows a success or failure toast;
 * the task itself always returns null.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdeno.gamecastlib.logger.SLog;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.libwrapper.ToastWrapper;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.LVBManagerFactory;
import com.sec.lvb.manager.model.ChatMessageList;

import java.util.HashMap;
import java.util.Map;

public class UpdateFacebookStatus extends AsyncTask<String, String, String>
        implements ILVBManagerListener {
    private static final String TAG = "GameLive-UpdateFacebookStatus";
    /**
     * Created in doInBackground; if the factory returns null, nothing is posted and no status
     * callback arrives, so no toast is shown.
     */
    private ILVBManager mIlvbManagerService;
    private static final String FACEBOOK_CLIENT_ID = "YOUR_FACEBOOK_APP_ID";
    private AccessToken mFacebookAccessToken = null;
    protected Context mActivityContext;

    public UpdateFacebookStatus(Context context) {
        mActivityContext = context;
    }

    @Override
    protected void onPreExecute() {
        // The check skips initialization when it is already done, so running the task again does
        // not initialize the SDK a second time.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mActivityContext);
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... args) {
        // Callers must pass the message first and the link second; fewer than two arguments throws
        // ArrayIndexOutOfBoundsException.
        String message = args[0];
        String link = args[1];
        mIlvbManagerService = LVBManagerFactory.getServiceManager(
                ILVBManager.SERVICE_FACEBOOK,
                mActivityContext, FACEBOOK_CLIENT_ID);

        if (mIlvbManagerService != null) {
            // The listener is set before the post is sent so that the posting result reaches
            // onReceiveEventStatus.
            mIlvbManagerService.setListener(this);
            mIlvbManagerService.selectAccount(null);
        }
        Map<Integer, String> fbparams = new HashMap<Integer, String>();
        fbparams.put(ILVBManager.PARAM_SNS_MESSAGE, message);
        fbparams.put(ILVBManager.PARAM_SNS_LINK, link);
        if (mIlvbManagerService != null) {
            mIlvbManagerService.postSNSMessageToFacebook(fbparams);
        }
        return null;
    }

    @Override
    public void onReceiveChatMessages(ChatMessageList chatMessageList) {

    }

    @Override
    public void onReceiveEventStatus(int category, int errorCode, Bundle bundle) {
        SLog.i(TAG, "onReceiveEventStatus: cat=" + category + ", errorCode=" + errorCode);
        if (bundle != null) {
            SLog.i(TAG, "onReceiveEventStatus errorType= " + bundle.getInt("errortype"));
        }
        // Only the posting category leads to a toast; other categories are only logged above.
        switch (category) {
            // Result of the Facebook post request
            case ILVBManager.STATUS_FACEBOOK_SNS_POSTING:
                if (errorCode == ILVBManager.SUCCESS) {
                    SLog.i("MARLOW", "Posting success");
                    Toast.makeText(mActivityContext, R.string.DREAM_GLS_TPOP_STREAM_SHARED_ON_FACEBOOK,
                            ToastWrapper.LENGTH_LONG_DOUBLE).show();
                } else {
                    Toast.makeText(mActivityContext, R.string.DREAM_GLS_TPOP_CANT_SHARE_STREAM_ON_FACEBOOK, 1000).show();
                }
                break;
        }
    }
}
