/*
 * Posts a title and description to Facebook through the LVB service manager on a background
 * thread, then reports the outcome as a toast. onPreExecute initializes the Facebook SDK before
 * doInBackground runs. doInBackground passes the first two execute arguments to
 * postFacebookStatus. That method obtains a manager, registers this task as its listener, selects
 * an account and submits the message map. The outcome arrives later through onReceiveEventStatus
 * rather than through the task result, which is always null.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.samsung.android.game.gamelive.R;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.LVBManagerFactory;
import com.sec.lvb.manager.model.ChatMessageList;

import java.util.HashMap;
import java.util.Map;

public class FacebookStatusTask extends AsyncTask implements ILVBManagerListener {

    private AccessToken accessToken = null;
    protected Context context;
    private ILVBManager lvbManager;

    public FacebookStatusTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // This check runs in onPreExecute, before doInBackground, so the SDK is initialized before
        // postFacebookStatus requests the manager.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this.context);
        }
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Expects execute() with at least two arguments, title first and description second.
        return postFacebookStatus((String) params[0], (String) params[1]);
    }

    protected String postFacebookStatus(String... params) {
        String title = params[0];
        String description = params[1];

        // The factory may return null. Every use below is guarded, so a null manager means nothing
        // is posted, no listener is set and no toast appears.
        lvbManager = LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_FACEBOOK, context, "YOUR_FACEBOOK_APP_ID");
        if (lvbManager != null) {
            // The listener is registered before posting so that the posting status reported
            // afterwards reaches onReceiveEventStatus.
            lvbManager.setListener(this);
            lvbManager.selectAccount(null);
        }

        // Message parameters keyed by the LVB manager's numeric keys
        Map<Integer, String> map = new HashMap<>();
        // The title is stored under the message key and the description under the link key.
        map.put(ILVBManager.PARAM_SNS_MESSAGE, title);
        map.put(ILVBManager.PARAM_SNS_LINK, description);

        if (lvbManager != null) {
            lvbManager.postSNSMessageToFacebook(map);
        }
        return null;
    }

    @Override
    public void onReceiveEventStatus(int status, int error, Bundle data) {
        AppLog.debug("GameLive-UpdateFacebookStatus", "onReceiveEventStatus: cat=" + status + ", errorCode=" + error);
        if (data != null) {
            AppLog.debug("GameLive-UpdateFacebookStatus", "onReceiveEventStatus errorType= " + data.getInt("errortype"));
        }

        // Only the posting status is acted on; any other status is only logged. SUCCESS shows the
        // shared toast, and any other error code shows the failure toast.
        switch (status) {
            case ILVBManager.STATUS_FACEBOOK_SNS_POSTING:
                if (error == ILVBManager.SUCCESS) {
                    AppLog.info(getClass().getSimpleName(), "Posting success");
                    Toast.makeText(this.context, R.string.DREAM_GLS_TPOP_STREAM_SHARED_ON_FACEBOOK, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this.context, R.string.DREAM_GLS_TPOP_CANT_SHARE_STREAM_ON_FACEBOOK, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveChatMessages(ChatMessageList messages) {
    }
}
