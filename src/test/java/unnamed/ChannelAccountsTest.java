package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SettingsTestSupport.SERVER;
import static unnamed.SettingsTestSupport.await;
import static unnamed.SettingsTestSupport.fetch;
import static unnamed.SettingsTestSupport.openSettings;
import static unnamed.SettingsTestSupport.tap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;
import com.samsung.android.game.gamelive.activity.IQiyiAccountSelectActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelAccountsTest {

    @Before
    @After
    public void newProcess() {
        SettingsTestSupport.newProcess();
    }

    @Test
    public void twitchLinkedThroughItsSignInPageThenUnlinked() throws Exception {
        GameLiveSettingsActivity settings = openSettings(null);
        tap(settings.findViewById(R.id.lin_twitch));
        View account = settings.findViewById(R.id.lin_twitch_account);
        tap(account);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(com.sec.lvb.R.id.lvb_webView);
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(fetch(shadowOf(page).getLastLoadedUrl()));
        assertTrue(redirect.find());
        shadowOf(page).getWebViewClient().onPageFinished(page, redirect.group(1));
        SettingsManager store = SettingsManager.getInstance(settings);
        await("Twitch channel", () -> store.getStreamChannel(Constants.STREAM_SERVER.TWITCH) != null);
        TextView summary = account.findViewById(R.id.tv_summary);
        await("account shown", () -> summary.getVisibility() == View.VISIBLE);
        assertEquals("GameLive_Tester", summary.getText().toString());

        tap(settings.findViewById(R.id.lin_twitch_unlink));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsTestSupport.idle(0);
        assertNull(store.getStreamChannel(Constants.STREAM_SERVER.TWITCH));
        assertEquals(View.GONE, summary.getVisibility());
    }

    @Test
    public void facebookLinkedThenSharedOnAGroupFromTheServerThenUnlinked() {
        GameLiveSettingsActivity settings = openSettings(null);
        tap(settings.findViewById(R.id.lin_facebook_channel));
        tap(settings.findViewById(R.id.lin_facebook_account));
        SettingsManager store = SettingsManager.getInstance(settings);
        await("Facebook account", () -> "GameLive Tester".equals(store.getAccount(Constants.STREAM_SERVER.FACEBOOK)));
        await("group chooser", () -> ShadowDialog.getLatestDialog() instanceof FacebookGroupChooserDialog);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView groups = chooser.findViewById(R.id.grplistview);
        await("groups", () -> groups.getVisibility() == View.VISIBLE);
        assertEquals("Own_Timeline", groups.getAdapter().getItem(0));
        assertEquals("300001-Chess Club", groups.getAdapter().getItem(1));
        assertEquals(2, groups.getAdapter().getCount());
        groups.performItemClick(null, 1, 1);
        chooser.findViewById(R.id.twitch_notice_ok).performClick();
        SettingsTestSupport.idle(0);
        assertEquals("300001-Chess Club", store.getStreamChannel(Constants.STREAM_SERVER.FACEBOOK));
        TextView shareOn = settings.findViewById(R.id.lin_facebook_shareon).findViewById(R.id.tv_summary);
        assertEquals("Chess Club", shareOn.getText().toString());

        tap(settings.findViewById(R.id.lin_facebook_unlink));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsTestSupport.idle(0);
        assertNull(store.getAccount(Constants.STREAM_SERVER.FACEBOOK));
        assertEquals(View.GONE, shareOn.getVisibility());
    }

    @Test
    public void twitterLinkedThroughItsSignInPageThenUnlinked() throws Exception {
        GameLiveSettingsActivity settings = openSettings(null);
        tap(settings.findViewById(R.id.lin_twitter));
        tap(settings.findViewById(R.id.lin_twitter_account));
        await("sign-in page", () -> ShadowDialog.getLatestDialog() != null
                && shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView)).getLastLoadedUrl() != null);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(fetch(shadowOf(page).getLastLoadedUrl()));
        assertTrue(redirect.find());
        shadowOf(page).getWebViewClient().onPageFinished(page, redirect.group(1));
        View unlink = settings.findViewById(R.id.lin_twitter_unlink);
        await("Twitter account", () -> unlink.isEnabled());
        assertEquals("gamelive_tester", AppPrefs.getTwitterUsername(settings));
        assertTrue(AppPrefs.isTwitterPostOn(settings));

        tap(unlink);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsTestSupport.idle(0);
        assertFalse(AppPrefs.isTwitterLoggedIn(settings));
        assertFalse(((Switch) settings.findViewById(R.id.lin_twitter_account).findViewById(R.id.switch_object)).isChecked());
    }

    @Test
    public void iqiyiSignedInThroughTheAccountScreen() {
        GameLiveSettingsActivity settings = openSettings(null);
        tap(settings.findViewById(R.id.lin_iqiyi));
        tap(settings.findViewById(R.id.lin_iqiyi_account));
        Intent select = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals("com.samsung.android.game.gamelive.SELECT_IQIYI_ACCOUNT", select.getAction());
        IQiyiAccountSelectActivity login = Robolectric.buildActivity(IQiyiAccountSelectActivity.class, select).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("player@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.sign_in_btn).performClick();
        TextView summary = settings.findViewById(R.id.lin_iqiyi_account).findViewById(R.id.tv_summary);
        await("signed in", () -> login.isFinishing());
        assertEquals("player@example.com", summary.getText().toString());
        assertEquals("player@example.com", SettingsManager.getInstance(settings).getAccount(Constants.STREAM_SERVER.IQIYI));
    }
}
