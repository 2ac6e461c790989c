/*
 * Settings screen for an account-linked streaming service and listener for its service manager. It
 * shows an account row and a hidden privacy row, and wires each to a debounced click listener that
 * posts a delayed task. The account name is read from the default SharedPreferences under "IQIYI"
 * when the view is created and is kept in selectedAccount. onResume and the status callback use
 * selectedAccount to refresh the row summary. Status events for account selection, verification
 * codes and authorization save account data to preferences and SettingsManager and announce it by
 * broadcast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.IQiyiAccountSelectActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.model.ChatMessageList;

public class IqiyiSettingsFragment extends BaseFragment implements ILVBManagerListener {
    /**
     * Package-visible because AccountLoginTask reads it. Set from getContext in onCreateView, so
     * it is null before the view is created.
     */
    Context context;
    private SharedPreferences preferences;
    /**
     * Starts as the stored "IQIYI" preference and is overwritten by status events; null hides the
     * account summary.
     */
    private String selectedAccount;
    private LinearLayout accountLayout;
    private LinearLayout privacyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.setting_gamelive_iqiyi, container, false);

        context = getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        selectedAccount = preferences.getString("IQIYI", null);

        // Account
        accountLayout = (LinearLayout) contentView.findViewById(R.id.lin_iqiyi_account);
        TextView tvTitleAccount = (TextView) accountLayout.findViewById(R.id.tv_title);
        tvTitleAccount.setText(R.string.DREAM_GLS_TMBODY_ACCOUNT);
        // Reads the same key again rather than using selectedAccount, which at this point holds
        // the same value.
        if (preferences.getString("IQIYI", null) != null) {
            ((TextView) accountLayout.findViewById(R.id.tv_summary)).setText(preferences.getString("IQIYI", null));
        } else {
            ((TextView) accountLayout.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
        }

        // Privacy
        privacyLayout = (LinearLayout) contentView.findViewById(R.id.lin_iqiyi_privacy);
        TextView tvTitlePrivacy = (TextView) privacyLayout.findViewById(R.id.tv_title);
        tvTitlePrivacy.setText(R.string.DREAM_GLS_TMBODY_PRIVACY);
        // The row stays hidden, while setupViews still sets its summary text and click listener.
        privacyLayout.setVisibility(View.GONE);

        // Must run after both layouts are looked up, since setupViews uses accountLayout and
        // privacyLayout.
        setupViews();

        return contentView;
    }

    /**
     * Picks the privacy summary from the stored stream-link privacy and attaches both row click
     * listeners. Each listener keeps this fragment so its delayed task can reach it.
     */
    void setupViews() {
        // The privacy page's "unlisted" (also the default) shows the link-only text; anything else shows public.
        if ("unlisted".equals(SettingsManager.getInstance(context).getStreamLinkPrivacy(Constants.STREAM_SERVER.IQIYI))) {
            ((TextView) privacyLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_ONLY_ACCESS_THROUGH_A_LINK);
        } else {
            ((TextView) privacyLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_TMBODY_PUBLIC);
        }

        accountLayout.setOnClickListener(new IqiyiAccountClickListener(this));
        privacyLayout.setOnClickListener(new PrivacyClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // getHostActivity comes from BaseFragment; the title is set again on every resume.
        getHostActivity().setTitle(R.string.DREAM_GLS_TMBODY_IQIYI);
        // Repeats the create-time summary logic from selectedAccount, so a name changed by a
        // status event while paused is shown on return.
        if (selectedAccount == null) {
            ((TextView) accountLayout.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
        } else {
            ((TextView) accountLayout.findViewById(R.id.tv_summary)).setText(selectedAccount);
        }
    }

    /**
     * Called by the service manager that AccountLoginTask registered. Three statuses are handled
     * and the rest are ignored. With a null bundle, each branch skips its bundle work, but a
     * successful selection still sends KILL_IQIYI.
     */
    @Override
    public void onReceiveEventStatus(int status, int errorCode, Bundle bundle) {
        AppLog.info("IqiyiFragment", "onReceiveEventStatus: cat=" + status + ", errorCode=" + errorCode);
        if (bundle != null) {
            AppLog.info("IqiyiFragment", "onReceiveEventStatus errorType= " + bundle.getInt("errortype"));
        }

        switch (status) {
            case ILVBManager.STATUS_SELECT_ACCOUNT: { // account selected
                if (errorCode == ILVBManager.SUCCESS) {
                    // Preferences are written only when a cookie is present. A success without a
                    // cookie can still update SettingsManager below, passing a null cookie.
                    if (null != bundle && bundle.getString("cookie") != null) {
                        AppLog.info("IqiyiFragment", "iqiyiCookie received");
                        //Save state
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("IQIYI", bundle.getString("accountName"));
                        editor.putString("SP_IQIYI_SELECTED_COOKIE", bundle.getString("cookie"));
                        // commit writes synchronously, so the values are stored before the
                        // broadcast below goes out.
                        editor.commit();
                    }
                    // Sent on every successful selection, even when the bundle is null.
                    Intent updateAccountIntent = new Intent("KILL_IQIYI");
                    context.sendBroadcast(updateAccountIntent);

                    if (bundle != null) {
                        AppLog.info("IqiyiFragment", "STATUS_SELECT_ACCOUNT, bundle=" + bundle.keySet());
                        selectedAccount = bundle.getString("accountName");
                        AppLog.info("IqiyiFragment", "selectedAccount" + selectedAccount);

                        // A null name leaves SettingsManager and the row as they were.
                        // selectedAccount is already null by then, so the next onResume hides the
                        // summary.
                        if (null != selectedAccount) {
                            SettingsManager.getInstance(context).setStreamServer(Constants.STREAM_SERVER.IQIYI);
                            SettingsManager.getInstance(context).setAccount(Constants.STREAM_SERVER.IQIYI, selectedAccount);
                            SettingsManager.getInstance(context).setIqiyiCookie(bundle.getString("cookie"));
                            ((TextView) accountLayout.findViewById(R.id.tv_summary)).setVisibility(View.VISIBLE);
                            ((TextView) accountLayout.findViewById(R.id.tv_summary)).setText(selectedAccount);
                        }

                    }
                } else {
                    AppLog.error("IqiyiFragment", "STATUS_SELECT_ACCOUNT, login is FAIL");
                }
            }
            break;
            // Forwards the bundle's "vcode" URL under V_CODE_URL; nothing happens without a
            // bundle.
            case ILVBManager.STATUS_SET_NEED_V_CODE: // verification code requested
            {
                if (bundle != null) {
                    String vCodeUrl = bundle.getString("vcode");
                    Intent intent = new Intent("UPDATE_VCODE");
                    intent.putExtra("V_CODE_URL", vCodeUrl);
                    context.sendBroadcast(intent);
                    Toast.makeText(context, "Input right vcode again", Toast.LENGTH_LONG).show();
                }
            }
            break;
            // Does not check errorCode. With a bundle, it records "NO" under
            // SP_IQIYI_USER_LIKE_ACCOUNT_LOGIN, stores the account and cookie in SettingsManager
            // and shows the name before broadcasting.
            case ILVBManager.STATUS_SET_AUTHORITY: { // account needs authorization
                if (null != bundle) {
                    String authUrl = bundle.getString("authUrl");
                    selectedAccount = bundle.getString("accountName");

                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("SP_IQIYI_USER_LIKE_ACCOUNT_LOGIN", "NO");
                    editor.commit();

                    SettingsManager.getInstance(context).setStreamServer(Constants.STREAM_SERVER.IQIYI);
                    SettingsManager.getInstance(context).setAccount(Constants.STREAM_SERVER.IQIYI, bundle.getString("accountName"));
                    SettingsManager.getInstance(context).setIqiyiCookie(bundle.getString("cookie"));

                    AppLog.info("IqiyiFragment", "set non auth");
                    ((TextView) accountLayout.findViewById(R.id.tv_summary)).setVisibility(View.VISIBLE);
                    ((TextView) accountLayout.findViewById(R.id.tv_summary)).setText(selectedAccount);

                    Intent changeAccountIntent = new Intent("AUTH_IQIYI");
                    changeAccountIntent.putExtra("AUTH_URL", authUrl);
                    // Setting the package limits delivery of the authorization URL to this app's
                    // own receivers.
                    changeAccountIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(changeAccountIntent);
                    Toast.makeText(context, "Please authrize your account", Toast.LENGTH_LONG).show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Calls getInstance first, as AccountLoginTask does, then clears the static login-in-progress
     * flag before the base teardown.
     */
    @Override
    public void onDestroyView() {
        IQiyiAccountSelectActivity.getInstance(context);
        IQiyiAccountSelectActivity.setLoginInProgress(false);
        super.onDestroyView();
        AppLog.debug("IqiyiFragment", "onDestroyView()");
    }

    /**
     * Chat messages are not used on this screen.
     */
    @Override
    public void onReceiveChatMessages(ChatMessageList chatMessageList) {

    }
}
