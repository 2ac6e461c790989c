/*
 * Drives the settings screen under Robolectric to link and unlink each streaming and sharing
 * account against the stub server that SettingsTestSupport starts. For a sign-in page, the test
 * fetches the page's URL directly over HTTP, pulls a redirect URL out of the body, and hands it to
 * the web view's client as a finished page. It then runs the main looper until the stored channel
 * or account and the row's summary change. Unlinking goes through a confirmation dialog whose
 * positive button is clicked, then one idle pass. The app's singletons are dropped before and
 * after each test so no test sees another's context.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SettingsTestSupport.SERVER;
import static unnamed.SettingsTestSupport.await;
import static unnamed.SettingsTestSupport.fetch;
import static unnamed.SettingsTestSupport.openSettings;
import static unnamed.SettingsTestSupport.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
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

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelAccountsTest {

    /**
     * Runs both before and after every test, so each test starts with the app's singletons empty
     * and leaves them empty for the next.
     */
    @Before
    @After
    public void newProcess() {
        SettingsTestSupport.newProcess();
    }

    @Test
    public void twitchLinkedThroughItsSignInPageThenUnlinked() throws Exception {
        // Passing null puts no extra on the intent, so the screen opens on its default page.
        GameLiveSettingsActivity settings = openSettings(null);
        // tap clicks and then idles the main looper for 400 ms, long enough for the page's 300 ms
        // delayed actions to run.
        tap(settings.findViewById(R.id.lin_twitch));
        View account = settings.findViewById(R.id.lin_twitch_account);
        tap(account);
        // The latest dialog is the sign-in dialog that the account row just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This web view id comes from the library's resource class, not the app's, unlike the
        // Twitter dialog's id below.
        WebView page = dialog.findViewById(com.sec.lvb.R.id.lvb_webView);
        // fetch returns the Location header on a 3xx status and the body otherwise; the pattern
        // captures everything after "url=" up to the next double quote, which is the redirect
        // target.
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(fetch(shadowOf(page).getLastLoadedUrl()));
        assertTrue(redirect.find());
        // Hands the redirect URL to the page's client as if the web view had followed it; that
        // call is what lets the client pick up the sign-in result.
        shadowOf(page).getWebViewClient().onPageFinished(page, redirect.group(1));
        SettingsManager store = SettingsManager.getInstance(settings);
        // The channel is stored by work that posts back to the main looper, so await idles in 100
        // ms steps, up to 400 tries, instead of asserting at once.
        await("Twitch channel", () -> store.getStreamChannel(Constants.STREAM_SERVER.TWITCH) != null);
        TextView summary = account.findViewById(R.id.tv_summary);
        await("account shown", () -> summary.getVisibility() == View.VISIBLE);
        // The expected name is the account name the stub server returns.
        assertEquals("GameLive_Tester", summary.getText().toString());

        // The unlink row asks for confirmation first; only the dialog's positive button clears the
        // link.
        tap(settings.findViewById(R.id.lin_twitch_unlink));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Zero milliseconds still runs every task already posted, which is where the unlink is
        // applied.
        SettingsTestSupport.idle(0);
        assertNull(store.getStreamChannel(Constants.STREAM_SERVER.TWITCH));
        // The summary row is hidden again once the channel is gone.
        assertEquals(View.GONE, summary.getVisibility());
    }

    @Test
    public void facebookLinkedThenSharedOnAGroupFromTheServerThenUnlinked() {
        GameLiveSettingsActivity settings = openSettings(null);
        // This is the streaming channel row, which is separate from the Facebook sharing row used
        // in a later test.
        tap(settings.findViewById(R.id.lin_facebook_channel));
        // No web view is used here: the account row completes sign-in against the stub server
        // without any page interaction.
        tap(settings.findViewById(R.id.lin_facebook_account));
        SettingsManager store = SettingsManager.getInstance(settings);
        await("Facebook account", () -> "GameLive Tester".equals(store.getAccount(Constants.STREAM_SERVER.FACEBOOK)));
        // The group chooser only appears after the account is stored, so it is waited for
        // separately.
        await("group chooser", () -> ShadowDialog.getLatestDialog() instanceof FacebookGroupChooserDialog);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView groups = chooser.findViewById(R.id.grplistview);
        // The list turns visible only once the groups have come back from the server.
        await("groups", () -> groups.getVisibility() == View.VISIBLE);
        // Position 0 is the user's own timeline, and each group follows as "id-name"; here the
        // server returns a single group.
        assertEquals("Own_Timeline", groups.getAdapter().getItem(0));
        assertEquals("300001-Chess Club", groups.getAdapter().getItem(1));
        assertEquals(2, groups.getAdapter().getCount());
        // Position 1 with id 1 selects the one server group.
        groups.performItemClick(null, 1, 1);
        // The chooser's confirm button reuses the twitch_notice_ok id.
        chooser.findViewById(R.id.twitch_notice_ok).performClick();
        SettingsTestSupport.idle(0);
        // The stored channel keeps the full "id-name" form, while the summary below shows only the
        // name part.
        assertEquals("300001-Chess Club", store.getStreamChannel(Constants.STREAM_SERVER.FACEBOOK));
        TextView shareOn = settings.findViewById(R.id.lin_facebook_shareon).findViewById(R.id.tv_summary);
        assertEquals("Chess Club", shareOn.getText().toString());

        // Unlinking removes the account and hides the share-on row's summary.
        tap(settings.findViewById(R.id.lin_facebook_unlink));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsTestSupport.idle(0);
        assertNull(store.getAccount(Constants.STREAM_SERVER.FACEBOOK));
        assertEquals(View.GONE, shareOn.getVisibility());
    }

    /** Opens the Twitter page and signs in through the sign-in page its account row opens. */
    private static void twitterSignIn(GameLiveSettingsActivity settings) throws Exception {
        // Opens the Twitter page before its account row can be reached.
        tap(settings.findViewById(R.id.lin_twitter));
        tap(settings.findViewById(R.id.lin_twitter_account));
        // The dialog appears before its page URL is loaded, so both are checked; the null test
        // comes first so the cast and lookup never run on a missing dialog.
        await("sign-in page", () -> ShadowDialog.getLatestDialog() != null
                && shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView)).getLastLoadedUrl() != null);
        // The Twitter dialog uses the app's own webView id, not the library's.
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(fetch(shadowOf(page).getLastLoadedUrl()));
        assertTrue(redirect.find());
        shadowOf(page).getWebViewClient().onPageFinished(page, redirect.group(1));
        View unlink = settings.findViewById(R.id.lin_twitter_unlink);
        // The unlink row becomes enabled only after the account is stored, so it serves as the
        // signal that sign-in has finished.
        await("Twitter account", () -> unlink.isEnabled());
    }

    @Test
    public void twitterLinkedThroughItsSignInPageThenUnlinked() throws Exception {
        GameLiveSettingsActivity settings = openSettings(null);
        twitterSignIn(settings);
        View unlink = settings.findViewById(R.id.lin_twitter_unlink);
        // The username is read back from the app's preferences, not from the row.
        assertEquals("gamelive_tester", AppPrefs.getTwitterUsername(settings));
        // Linking turns posting on.
        assertTrue(AppPrefs.isTwitterPostOn(settings));

        tap(unlink);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsTestSupport.idle(0);
        assertFalse(AppPrefs.isTwitterLoggedIn(settings));
        // After unlinking, the account row's switch is unchecked along with the preference.
        assertFalse(((Switch) settings.findViewById(R.id.lin_twitter_account).findViewById(R.id.switch_object)).isChecked());
    }

    @Test
    public void twitterLinkedOnItsPageShowsTheNameAndKeepsSharingOnWhenOpenedOffline() throws Exception {
        // The controller is kept so the same screen instance can be paused and resumed.
        ActivityController<GameLiveSettingsActivity> controller = SettingsTestSupport.settingsScreen(null);
        GameLiveSettingsActivity settings = controller.get();
        twitterSignIn(settings);
        // the app is left and come back to
        controller.pause().resume();
        SettingsTestSupport.idle(0);
        TextView name = settings.findViewById(R.id.lin_twitter_account).findViewById(R.id.tv_summary);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("gamelive_tester", name.getText().toString());

        // the page opened again later, with no network
        for (int network : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // With no network info for mobile or Wi-Fi, the connectivity service reports no
            // network.
            shadowOf(settings.getSystemService(ConnectivityManager.class)).setNetworkInfo(network, null);
        }
        // A fresh screen instance, built while offline.
        GameLiveSettingsActivity later = openSettings(null);
        tap(later.findViewById(R.id.lin_twitter));
        // Offline, the row still shows sharing on from the stored state, the preference is
        // unchanged, and no error toast is shown.
        assertTrue(((Switch) later.findViewById(R.id.lin_twitter_account).findViewById(R.id.switch_object)).isChecked());
        assertTrue(AppPrefs.isTwitterPostOn(later));
        assertTrue(shadowOf(later.getApplication()).getShownToasts().isEmpty());
    }

    @Test
    public void facebookSharingLinkedOnItsPageShowsTheAccount() {
        GameLiveSettingsActivity settings = openSettings(null);
        // This is the sharing row, not the streaming channel row tapped in the Facebook channel
        // test.
        tap(settings.findViewById(R.id.lin_facebook));
        View account = settings.findViewById(R.id.lin_facebook_account);
        tap(account);
        TextView name = account.findViewById(R.id.tv_summary);
        // The name is filled in asynchronously, so the test waits for the summary to become
        // visible.
        await("account shown", () -> name.getVisibility() == View.VISIBLE);
        assertEquals("GameLive Tester", name.getText().toString());
    }

    @Test
    public void iqiyiSignedInThroughTheAccountScreen() {
        GameLiveSettingsActivity settings = openSettings(null);
        tap(settings.findViewById(R.id.lin_iqiyi));
        tap(settings.findViewById(R.id.lin_iqiyi_account));
        // The account row starts the account screen through the application, so its intent is
        // taken from the application's shadow.
        Intent select = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals("com.samsung.android.game.gamelive.SELECT_IQIYI_ACCOUNT", select.getAction());
        // setup runs create, start and resume, so the login form is laid out and ready for input.
        IQiyiAccountSelectActivity login = Robolectric.buildActivity(IQiyiAccountSelectActivity.class, select).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("player@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.sign_in_btn).performClick();
        TextView summary = settings.findViewById(R.id.lin_iqiyi_account).findViewById(R.id.tv_summary);
        // The account screen finishes itself once sign-in succeeds, which marks the point where
        // the stored account can be checked.
        await("signed in", () -> login.isFinishing());
        assertEquals("player@example.com", summary.getText().toString());
        // The same address is both the row's summary and the stored IQIYI account.
        assertEquals("player@example.com", SettingsManager.getInstance(settings).getAccount(Constants.STREAM_SERVER.IQIYI));
    }

    @Test
    public void youtubeLinkedThroughTheBrowser() throws Exception {
        // Kept so the finally block can restore the process-wide default, which other tests also
        // use.
        SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Makes HTTPS connections trust the stub server's certificate through its client SSL
        // context.
        HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.clientSslContext().getSocketFactory());
        // Points the account and token endpoints at the stub server's HTTPS address; both
        // properties are cleared in finally.
        System.setProperty("gamelive.url.googleaccounts", SERVER.httpsBaseUrl());
        System.setProperty("gamelive.url.googletoken", SERVER.httpsBaseUrl() + "/oauth2/v4");
        try {
            // AppAuth needs a browser that can resolve http and https view intents, or it has
            // nothing to start.
            installBrowser();
            GameLiveSettingsActivity settings = openSettings(null);
            tap(settings.findViewById(R.id.lin_youtube));
            View account = settings.findViewById(R.id.lin_youtube_account);
            tap(account);
            // the system runs AppAuth's activity, which opens the browser on the sign-in page
            Intent signIn = shadowOf(settings).getNextStartedActivity();
            // setup runs AppAuth's activity through resume, which is when it starts the browser.
            ActivityController<AuthorizationManagementActivity> flow =
                    Robolectric.buildActivity(AuthorizationManagementActivity.class, signIn).setup();
            // The browser intent's data is the sign-in URL on the stub server.
            Intent browser = shadowOf(flow.get()).getNextStartedActivity();
            Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(fetch(browser.getData().toString()));
            assertTrue(redirect.find());
            // the browser opens the redirect URI: the system hands it to the app's receiver
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect.group(1)));
            view.setComponent(settings.getPackageManager().resolveActivity(view, 0).getComponentInfo().getComponentName());
            Activity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class, view).create().get();
            // The receiver forwards the response to AppAuth's activity as a new intent; resuming
            // after that lets it finish with a result.
            flow.pause().newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
            // Delivers AppAuth's result code and intent back to the settings screen as the result
            // of the original sign-in request.
            shadowOf(settings).receiveResult(signIn, shadowOf(flow.get()).getResultCode(), shadowOf(flow.get()).getResultIntent());
            TextView summary = account.findViewById(R.id.tv_summary);
            await("account shown", () -> summary.getVisibility() == View.VISIBLE);
            assertEquals("GameLive Tester", summary.getText().toString());
            // The YouTube page is found by its fragment tag to reach its manager.
            YoutubeSettingsFragment page = (YoutubeSettingsFragment) settings.getFragmentManager()
                    .findFragmentByTag("FRAGMENT_YOUTUBE_ACCOUNT");
            // The selected account is the one the stub server issued the code for.
            assertEquals("tester@example.com", page.lvbManager.getSelectedAccount());
            // the manager keeps the tokens the server issued for the code
            String token = PreferenceManager.getDefaultSharedPreferences(settings).getString("YOUTUBE_WEB_ACCESS_TOKEN", null);
            // The stored access token must be one the stub server actually recorded when it issued
            // tokens.
            assertNotNull(SERVER.store.find("google.tokens", "access_token", token));
        } finally {
            // Restores the default socket factory and clears both endpoint properties, even when
            // an assertion fails.
            HttpsURLConnection.setDefaultSSLSocketFactory(platform);
            System.clearProperty("gamelive.url.googleaccounts");
            System.clearProperty("gamelive.url.googletoken");
        }
    }

    /** A browser on the device, as AppAuth looks for one. */
    private static void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        // AppAuth reads a package's signatures when it describes a browser, so a signature is set.
        browser.signatures = new Signature[] {new Signature("00")};
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(browser);
        ComponentName page = new ComponentName(browser.packageName, "org.example.browser.Page");
        // A VIEW action with the BROWSABLE category and http and https schemes is what a browser
        // query matches.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // The activity has to exist before a filter can be attached to it.
        packages.addActivityIfNotPresent(page);
        packages.addIntentFilterForActivity(page, filter);
    }
}
