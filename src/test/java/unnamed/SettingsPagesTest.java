/*
 * Walks the settings screen's pages under Robolectric. It checks that each row opens its page
 * fragment and back returns, that a chosen privacy level shows on the channel pages, and that
 * switch rows keep their state across a page visit. It also checks that the chosen privacy and
 * resolution reach the YouTube requests the stub server records. Rows are opened with tap, which
 * idles 400 ms, and pages are closed with back, which runs posted work at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SettingsTestSupport.SERVER;
import static unnamed.SettingsTestSupport.await;
import static unnamed.SettingsTestSupport.openSettings;
import static unnamed.SettingsTestSupport.tap;

import android.app.Fragment;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.activity.ContactPickerActivity;
import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.PermissionUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * Runs before and after each test so that the app's singletons never carry a previous test's
     * context.
     */
    @Before
    @After
    public void newProcess() {
        SettingsTestSupport.newProcess();
    }

    private static Fragment page(GameLiveSettingsActivity settings) {
        // Returns null while the main list is showing, which the back loop in the first test
        // relies on.
        return settings.getActiveFragment();
    }

    private static void back(GameLiveSettingsActivity settings) {
        settings.onBackPressed();
        // Idling commits the fragment transaction, so the next lookup sees the page underneath.
        SettingsTestSupport.idle(0);
    }

    @Test
    public void everyPageOpensFromTheSettingsScreen() {
        GameLiveSettingsActivity settings = openSettings(null);
        // The main list fragment is visible before any row is tapped.
        assertTrue(settings.getFragmentManager().findFragmentByTag("FRAGMENT_LIVE_STREAM_SETTINGS").isVisible());
        // rows and pages are paired by index, so the two arrays must keep the same order.
        int[] rows = {R.id.lin_youtube, R.id.lin_iqiyi, R.id.lin_facebook_channel, R.id.lin_twitch, R.id.lin_facebook, R.id.lin_twitter};
        Class<?>[] pages = {YoutubeSettingsFragment.class, IqiyiSettingsFragment.class, FacebookChannelFragment.class,
                TwitchSettingsFragment.class, FacebookSettingFragment.class, TwitterSettingsFragment.class};
        for (int i = 0; i < rows.length; i++) {
            tap(settings.findViewById(rows[i]));
            assertEquals(pages[i], page(settings).getClass());
            // isShown also checks that the page's view is attached and visible, not just that the
            // fragment exists.
            assertTrue(page(settings).getView().isShown());
            back(settings);
        }
        tap(settings.findViewById(R.id.lin_youtube));
        tap(settings.findViewById(R.id.lin_youtube_privacy));
        assertEquals("FRAGMENT_YOUTUBE_PRIVACY", page(settings).getTag());
        // showFragment pushes pages directly; the Facebook privacy page goes on top of the game
        // account page.
        settings.showFragment("FRAGMENT_GAME_SNS");
        settings.showFragment("FRAGMENT_FACEBOOK_PRIVACY");
        SettingsTestSupport.idle(0);
        assertEquals(PrivacySettingsFragment.class, page(settings).getClass());
        back(settings);
        // Going back from privacy lands on the page shown before it, so showFragment keeps a back
        // stack.
        assertEquals(SnsAccountFragment.class, page(settings).getClass());

        // the messages row opens the contact picker once the contacts and SMS permissions are given
        shadowOf(settings.getApplication()).grantPermissions(PermissionUtil.getSmsAccountPermissions());
        // Backs out until no page is active, which leaves the main list with the messages row on
        // screen.
        while (page(settings) != null) {
            back(settings);
        }
        tap(settings.findViewById(R.id.lin_message));
        assertEquals(ContactPickerActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The extra name, set to true, opens the screen directly on the About page.
        GameLiveSettingsActivity about = openSettings("FRAGMENT_ABOUT_GAME_LIVE");
        // The link is looked up inside the portrait layout container.
        tap(about.findViewById(R.id.layout_portrait).findViewById(R.id.tv_tnc));
        assertEquals(TermsAndConditionsFragment.class, page(about).getClass());
        back(about);
        tap(about.findViewById(R.id.layout_portrait).findViewById(R.id.tv_opensource));
        assertEquals(OpenSourceLicenseFragment.class, page(about).getClass());
    }

    @Test
    public void privacyChosenOnItsPageIsReadByTheChannelPages() {
        GameLiveSettingsActivity settings = openSettings(null);
        tap(settings.findViewById(R.id.lin_twitch));
        tap(settings.findViewById(R.id.lin_twitch_privacy));
        // Choosing Public on the Twitch privacy page should show up as the Twitch row's summary
        // after going back.
        tap(settings.findViewById(R.id.linear_public));
        back(settings);
        TextView twitch = settings.findViewById(R.id.lin_twitch_privacy).findViewById(R.id.tv_summary);
        assertEquals(settings.getString(R.string.DREAM_GLS_TMBODY_PUBLIC), twitch.getText().toString());
        back(settings);

        tap(settings.findViewById(R.id.lin_iqiyi));
        tap(settings.findViewById(R.id.lin_iqiyi_privacy));
        // The link-only option is checked before anything is chosen on the iQiyi page.
        assertTrue(((RadioButton) settings.findViewById(R.id.linear_link).findViewById(com.sec.lvb.R.id.radio)).isChecked());
        tap(settings.findViewById(R.id.linear_public));
        // Choosing Public and then the link option again leaves link-only as the saved choice.
        tap(settings.findViewById(R.id.linear_link));
        back(settings);
        TextView iqiyi = settings.findViewById(R.id.lin_iqiyi_privacy).findViewById(R.id.tv_summary);
        assertEquals(settings.getString(R.string.DREAM_GLS_SBODY_ONLY_ACCESS_THROUGH_A_LINK), iqiyi.getText().toString());
    }

    @Test
    public void switchRowsKeepWhatWasSetAfterAChannelPage() {
        GameLiveSettingsActivity settings = openSettings(null);
        SettingsManager stored = SettingsManager.getInstance(settings);
        Switch chat = settings.findViewById(R.id.lin_chat).findViewById(R.id.switch_object);
        Switch mic = settings.findViewById(R.id.audio_on_off).findViewById(R.id.switch_object);
        Switch improve = settings.findViewById(R.id.improve_gameLive).findViewById(R.id.switch_object);
        // Setting the switches directly runs their listeners, which is what stores the values.
        chat.setChecked(true);
        mic.setChecked(false);
        improve.setChecked(false);
        tap(settings.findViewById(R.id.lin_twitch));
        back(settings);
        assertTrue(chat.isChecked());
        // The chat switch's state is checked both on screen and in the store after the Twitch page
        // visit.
        assertTrue(stored.isChatEnabled());
        assertFalse(mic.isChecked());
        // An unchecked microphone switch is stored as audio muted.
        assertTrue(stored.isAudioMuted());
    }

    @Test
    @Config(qualifiers = "land")
    @SuppressWarnings("unchecked")
    public void streamSettingsAreWhatTheStreamUses() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // signed in to YouTube earlier (the account and tokens its manager keeps)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("YOUTUBE_WEB_ACCOUNT_NAME", "tester@example.com")
                .putString("YOUTUBE_WEB_ACCESS_TOKEN", "access")
                .putString("YOUTUBE_WEB_REFRESH_TOKEN", "refresh").commit();
        GameLiveSettingsActivity settings = openSettings(null);
        ((Spinner) settings.findViewById(R.id.spinner_resolution)).setSelection(3);
        tap(settings.findViewById(R.id.lin_youtube));
        tap(settings.findViewById(R.id.lin_youtube_privacy));
        tap(settings.findViewById(R.id.linear_public));

        // Starting a stream makes the manager create the stream and broadcast resources on the
        // stub server.
        ServiceManager.getInstance(app).startStream(Constants.STREAM_SERVER.YOUTUBE);
        // The loop and the final wait below re-check these same lists, so they are expected to
        // follow what the server stores.
        List<Map<String, Object>> streams = SERVER.store.list("youtube.liveStreams");
        List<Map<String, Object>> broadcasts = SERVER.store.list("youtube.liveBroadcasts");
        // the event is made on the manager's own thread (the main looper would go on to record,
        // which needs the screen capture consent)
        for (int i = 0; i < 400 && (streams.isEmpty() || broadcasts.isEmpty()); i++) {
            Thread.sleep(25);
        }
        // Each stored entry keeps the request body under "resource".
        Map<String, Object> broadcast = (Map<String, Object>) broadcasts.get(0).get("resource");
        assertEquals("public", ((Map<String, Object>) broadcast.get("status")).get("privacyStatus"));
        Map<String, Object> stream = (Map<String, Object>) streams.get(0).get("resource");
        assertEquals("480p", ((Map<String, Object>) stream.get("cdn")).get("resolution"));
        // recording needs the screen capture consent: without it the stream is given up
        await("event deleted", broadcasts::isEmpty);
    }
}
