/*
 * A channel button for iQIYI: when it is set, it reads two values from the default shared
 * preferences to choose between opening the account chooser and reusing a stored sign-in. To reuse
 * the sign-in, it passes a built result intent to the LVB service manager's onActivityResult, then
 * checks itself and records iQIYI as the selected server.
 */
package com.samsung.android.game.gamelive.ChannelViews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.samsung.android.game.gamelive.activity.MainTransparentActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.sec.lvb.manager.LVBManagerFactory;

public class IqiyiChannel extends ChannelButton {


    private static final String TAG = "IqiyiChannel";
    /**
     * Preference key whose value must be non-null for the stored sign-in to be reused.
     */
    private static final String SP_IQIYI_SELECTED_COOKIE = "SP_IQIYI_SELECTED_COOKIE";
    /**
     * Preference key whose value "YES" forces the account chooser even when a cookie is stored.
     */
    private static final String SP_IQIYI_USER_LIKE_ACCOUNT_LOGIN = "SP_IQIYI_USER_LIKE_ACCOUNT_LOGIN";


    public IqiyiChannel(Context context){
        super(context);
        mContext = context;
    }

    public IqiyiChannel(Context context, int resourceId){
        super(context);
        mContext = context;
        setIcon(resourceId);
        init();
    }

    public IqiyiChannel(Context context, Drawable mIcon , Constants.STREAM_SERVER channelName){
        super(context);
        mContext = context;
        setChannelName(channelName);
        setButtonDrawable(mIcon);
        init();
    }

    public IqiyiChannel(Context context, int resourceId, Constants.STREAM_SERVER channelName){
        super(context);
        mContext = context;
        setIcon(resourceId);
        setChannelName(channelName);
        init();
    }


    public IqiyiChannel(Context context, int resIdActive, int resIdInActive, Constants.STREAM_SERVER channelName){
        super(context);
        mContext = context;
        setChannelName(channelName);
        mResActiveIcon = resIdActive;
        mResInactiveIcon = resIdInActive;
        init();

    }

    @Override
    public void onSet(boolean isInit) {

        SLog.d(TAG, "select iqiyi first");
        // Uses the default preferences of the view's own context, not mContext.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getContext());

        String cookie = sp.getString(SP_IQIYI_SELECTED_COOKIE, null);
        String userLikeLogin = sp.getString(SP_IQIYI_USER_LIKE_ACCOUNT_LOGIN, null);

        // Example: cookie present and flag null goes to the else branch; no cookie, or flag "YES",
        // opens the chooser.
        if(cookie == null || "YES".equals(userLikeLogin)) {
            SLog.d(TAG, "select iqiyi");
            Intent getAccountIntent = new Intent(mContext, MainTransparentActivity.class);
            getAccountIntent.setAction("INTENT_ACTION_ACCOUNT_CHOOSER");
            getAccountIntent.putExtra("channelName", Constants.STREAM_SERVER.IQIYI.toString());
            getAccountIntent.putExtra("nextView", Constants.VIEW_ID.PRESTREAM_PANEL.name());

            // NEW_TASK lets the activity start from a non-Activity context; CLEAR_TASK together
            // with it empties any existing task for that activity first.
            getAccountIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            mContext.startActivity(getAccountIntent);
        } else {
            // no need to start the pop up for iqiyi channel selection
            // if account is already in sign in state
            // Simulate onActivityResult
            int requestCode = 50002;
            int resultCode = 321;
            Intent data = new Intent();
            // The extra holds the fixed text "cookie", not the value read from preferences.
            data.putExtra("IQIYI_COOKIE", "cookie");

            // Hands the codes and intent to the service manager from LVBManagerFactory as if an
            // activity had returned them.
            LVBManagerFactory.getServiceManager(10004, mContext, "").onActivityResult(requestCode, resultCode, data);


            // Logs the cookie as SettingsManager reports it after that call.
            SLog.d(TAG,"onActivityResult REQUEST_ACCOUNT_PICKER, selectedAccount = " + SettingsManager.getInstance(mContext).getIQiyiCookie());
            // Only this branch checks the button; on the chooser branch it stays unchecked.
            setChecked(true);
            mSettingsManager.setSelectedStreamServer(mChannelName);
        }
    }

    @Override
    public void onUnSet() {
        // Unsetting only unchecks the button; the saved stream server is left as it was.
        setChecked(false);
        if(mSettingsManager != null) {
        }
    }
}
