/*
 * A channel button for IQIYI that chooses between reusing a saved login and opening sign-in, based
 * on default shared preferences. When a selected cookie is stored and the account-login flag is
 * not YES, it passes an account-picker result to the LVB service manager, then checks the button
 * and records the server; streaming is not started here. Otherwise it starts
 * MainTransparentActivity directly with the account chooser action.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.samsung.android.game.gamelive.activity.MainTransparentActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.LVBManagerFactory;

public class IqiyiChannelButton extends ChannelButton {
    public IqiyiChannelButton(Context context, int checkedDrawableId, int uncheckedDrawableId, Constants.STREAM_SERVER channelName) {
        super(context);
        this.context = context;
        this.setChannelName(channelName);
        this.checkedDrawableId = checkedDrawableId;
        this.uncheckedDrawableId = uncheckedDrawableId;
        this.applyLayout();
    }

    @Override
    public void select(boolean flag) {
        AppLog.debug("IqiyiChannel", "select iqiyi first");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this
                .getContext());
        String account = prefs.getString("SP_IQIYI_SELECTED_COOKIE", null);
        // Example: cookie present and flag absent or NO takes the reuse path; no cookie, or flag
        // YES, takes the sign-in path.
        if (account != null && !"YES".equals(prefs.getString("SP_IQIYI_USER_LIKE_ACCOUNT_LOGIN", null))) {
            // Result intent handed straight to the service manager's onActivityResult under the
            // account-picker request code.
            Intent intent = new Intent();
            intent.putExtra("IQIYI_COOKIE", "cookie");
            LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_IQIYI, this.context, "")
                    .onActivityResult(ILVBManager.REQUEST_ACCOUNT_PICKER, 321, intent);
            AppLog.debug("IqiyiChannel",
                    "onActivityResult REQUEST_ACCOUNT_PICKER, selectedAccount = " + SettingsManager.getInstance(
                            context).getIqiyiCookie());
            // Checked only after the result has been passed on, then the server is recorded for
            // later streaming.
            setChecked(true);
            accountManager.setStreamServer(channelName);
        } else {
            AppLog.debug("IqiyiChannel", "select iqiyi");
            // NEW_TASK is needed because the context may not be an activity; CLEAR_TOP and
            // CLEAR_TASK start the activity in a fresh task.
            Intent intent = new Intent(context, MainTransparentActivity.class);
            intent.setAction("INTENT_ACTION_ACCOUNT_CHOOSER");
            intent.putExtra("channelName", Constants.STREAM_SERVER.IQIYI.toString());
            intent.putExtra("nextView", Constants.VIEW_ID.PRESTREAM_PANEL.name());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void uncheck() {
        this.setChecked(false);
        if (accountManager != null) {
        }
    }
}
