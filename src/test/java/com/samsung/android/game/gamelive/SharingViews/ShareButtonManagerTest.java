/*
 * Robolectric tests for what happens around a stream's sharing and status callbacks, run against a
 * local stub server that stands in for the Twitter and Facebook endpoints. Twitter sign-in is
 * driven through the login dialog's WebView, and Facebook sign-in through the service manager's
 * listener. Going live is then checked for tweets, Facebook posts and text messages, and status
 * and chat listeners are checked as screens come and go. Every test shares one static server, and
 * all app singletons are dropped before and after each test. The await helper polls by advancing
 * the main looper until a condition holds.
 */
package com.samsung.android.game.gamelive.SharingViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.internal.telephony.ISms;
import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.TwitterLogin;
import com.sec.lvb.internal.impl.facebook.FacebookServiceManager;
import com.sec.lvb.internal.impl.iqiyi.IqiyiServiceManager;
import com.sec.lvb.internal.impl.twitch.TwitchServiceManager;
import com.sec.lvb.internal.impl.youtube.YouTubeWebAccount;
import com.sec.lvb.internal.impl.youtube.YoutubeServiceManager;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.LVBManagerFactory;
import com.sec.lvb.manager.model.ChatMessage;
import com.sec.lvb.manager.model.ChatMessageList;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ShareButtonManagerTest {
    /**
     * Static, so the server is started once and serves every test in this class for the rest of
     * the run.
     */
    private static StubServer server;

    @Before
    public void pointAtTheStubServer() throws Exception {
        // Only the first test starts the server; later tests reuse it and its stored requests.
        if (server == null) {
            server = new StubServer().installAll().start(0);
        }
        // Set before any singleton is rebuilt, so the app's Facebook and Twitter clients read the
        // stub server's address; Facebook calls go under its /graph path.
        System.setProperty("gamelive.url.facebook", server.baseUrl() + "/graph");
        System.setProperty("gamelive.url.twitter", server.baseUrl());
        // Also runs before each test, so no test starts with singletons left by code that ran
        // before this class.
        newProcess();
    }

    /**
     * Drops the app's singletons (they keep the context of the test that made them), as a new
     * process would start without them.
     */
    @After
    public void newProcess() {
        LvbServiceController.destroyInstance();
        ShareButtonManager.clearInstance();
        FloatingViewManager.deleteInstance();
        // These classes are cleared through their static fields by reflection; the three calls
        // above use the classes' own reset methods.
        ReflectionHelpers.setStaticField(ServiceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TwitterLogin.class, "instance", null);
        // Each of these five managers keeps its singleton in a static field named mInstance.
        for (Class<?> manager : new Class<?>[] {YoutubeServiceManager.class, TwitchServiceManager.class,
                FacebookServiceManager.class, IqiyiServiceManager.class, YouTubeWebAccount.class}) {
            ReflectionHelpers.setStaticField(manager, "mInstance", null);
        }
    }

    /**
     * Polls the condition up to 400 times, each time advancing the main looper 100 ms of virtual
     * time and sleeping 25 ms of real time. That gives background threads about 10 s of real time
     * before the assertion fails with "no " plus the description.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue("no " + what, condition.getAsBoolean());
    }

    /** Opens Twitter's sign-in page in the login dialog; returns the app's callback that the page leads to. */
    private static String openTwitterSignIn(Activity activity) throws Exception {
        // Shows the dialog, then waits for it and for its WebView to have loaded a URL.
        TwitterLogin.getInstance(activity, null, null).showLoginDialog();
        await("sign-in page", () -> ShadowDialog.getLatestDialog() != null
                && shadowOf(twitterPage()).getLastLoadedUrl() != null);
        // Fetches the body of the page the WebView loaded from the stub server and takes the first
        // url= value up to a double quote. For example, a body holding url=CALLBACK" yields
        // CALLBACK.
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(new String(
                new URL(shadowOf(twitterPage()).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8));
        // Fails the test if the page holds no such value; otherwise group 1 is the callback
        // address.
        assertTrue(redirect.find());
        return redirect.group(1);
    }

    private static WebView twitterPage() {
        // Takes the latest dialog, so it must be called only after openTwitterSignIn has shown the
        // login dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.webView);
    }

    /** Signs in to Twitter through its sign-in page, as the panel's Twitter button has it done. */
    private static void twitterSignIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String callback = openTwitterSignIn(activity);
        // the browser loads the sign-in page, which sends it back to the app's callback
        shadowOf(twitterPage()).getWebViewClient().onPageFinished(twitterPage(), callback);
        // Sign-in finishes off the main thread, so the stored login flag is polled rather than
        // read once.
        await("Twitter login", () -> AppPrefs.isTwitterLoggedIn(activity));
    }

    @Test
    public void thePanelsTwitterSignInStaysOpenWhileItsPageShows() throws Exception {
        // the panel's Twitter button signs in from an activity that closes once the login ends
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Marks the login as started from an activity that must finish when the login ends; the
        // assertions below check that it finishes only after the callback.
        TwitterLogin.getInstance(activity, null, null).markPendingFinish();
        String callback = openTwitterSignIn(activity);
        WebView page = twitterPage();
        // the browser shows the sign-in page, then follows it back to the app's callback
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        shadowOf(page).getWebViewClient().onPageFinished(page, callback);
        // After the callback, both the stored login and the finishing activity are awaited
        // together, since they happen asynchronously.
        await("Twitter login", () -> AppPrefs.isTwitterLoggedIn(activity) && activity.isFinishing());
        // A completed sign-in from the panel also turns Twitter posting on.
        assertTrue(AppPrefs.isTwitterPostOn(activity));
    }

    @Test
    public void thePanelsTwitterSignInEndsAndPostsWhenALoginIsAlreadyStored() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwitterLogin.getInstance(activity, null, null).markPendingFinish();
        String callback = openTwitterSignIn(activity);
        // a login is stored (posting off) by the time the browser comes back to the callback
        AppPrefs.setTwitterLoggedIn(activity, true);
        shadowOf(twitterPage()).getWebViewClient().onPageFinished(twitterPage(), callback);
        // A single looper idle is enough here: the assertions read right after it, with no
        // polling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Posting is off when the login is stored here, so this checks that the callback turns it
        // on.
        assertTrue(AppPrefs.isTwitterPostOn(activity));
    }

    /** Signs in to Facebook through its manager, as the Facebook channel page does. */
    private static void facebookSignIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ILVBManager facebook = LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_FACEBOOK, activity, "YOUR_FACEBOOK_APP_ID");
        // A one-element array lets the anonymous listener hand the account name back to this
        // method.
        String[] account = new String[1];
        facebook.setListener(new ILVBManagerListener() {
            @Override
            public void onReceiveEventStatus(int category, int result, Bundle bundle) {
                // Only this category and result pair records the account name; any other event is
                // ignored.
                if (category == 20013 && result == 30000) {
                    account[0] = bundle.getString("accountName");
                }
            }

            @Override
            public void onReceiveChatMessages(ChatMessageList messages) {
            }
        });
        // Starts account selection; the listener may be called from another thread, hence the
        // await that follows.
        facebook.selectAccount(null, activity);
        await("Facebook sign-in", () -> account[0] != null);
        // Stores the account for the Facebook server, as the channel page would after sign-in.
        SettingsManager.getInstance(activity).setAccount(Constants.STREAM_SERVER.FACEBOOK, account[0]);
    }

    @Test
    public void goingLivePostsToTheChosenServicesAndTextsTheContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        twitterSignIn();
        facebookSignIn();
        // Facebook sharing on; one contact chosen for text messages
        SettingsManager.getInstance(app).setFacebookPostOn(app, true);
        // Saves one picked contact entry and a message count of 1 for the text-message share.
        AppPrefs.saveSharePickerList(app, new ArrayList<>(Collections.singletonList("11;5550100")));
        AppPrefs.setMessageCount(app, 1);
        AppPrefs.setMmsPostOn(app, true);
        // a phone with a SIM and the telephony SMS service
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        // Registers a proxy SMS binder so that SmsManager calls reach Robolectric's shadow instead
        // of failing.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));

        // Overlay permission is granted, so the floating panel can be added.
        ShadowSettings.setCanDrawOverlays(true);
        FloatingViewManager.getInstance(app).addView(Constants.VIEW_ID.PRESTREAM_PANEL);
        shadowOf(Looper.getMainLooper()).idle();
        View panel = FloatingViewManager.getInstance(app).getViewById(Constants.VIEW_ID.PRESTREAM_PANEL);
        for (int id : new int[] {R.id.share_panel_facebook, R.id.share_panel_twitter, R.id.share_panel_mms}) {
            // Each of the three share buttons must start checked from the settings above; the
            // resource entry name identifies the failing one.
            assertTrue(panel.getResources().getResourceEntryName(id), ((ShareButton) panel.findViewById(id)).isChecked());
        }
        // Start keeps the panel's share text with the stream
        ServiceManager.getInstance(app).getStreamInfo().setShareMsg("Watch me play");

        // the channel's manager reports the event made and the stream live
        Bundle created = new Bundle();
        // This URL becomes the link in every share checked below.
        created.putString("liveurl", "https://www.twitch.tv/gamelive_tester");
        // The first status call carries the live URL in its bundle; the second passes none, since
        // only the first delivers the URL.
        LvbServiceController.getInstance(app).onReceiveEventStatus(20000, 30000, created);
        LvbServiceController.getInstance(app).onReceiveEventStatus(20002, 30002, null);

        List<Map<String, Object>> tweets = server.store.list("twitter.statuses");
        await("tweet", () -> !tweets.isEmpty());
        // The tweet is the share message and the URL, joined by a newline.
        assertEquals("Watch me play\nhttps://www.twitch.tv/gamelive_tester", tweets.get(0).get("text"));
        List<Map<String, Object>> posts = server.store.list("facebook.posts");
        await("Facebook post", () -> !posts.isEmpty());
        // Facebook gets the message and the link as separate fields, unlike the tweet.
        assertEquals("Watch me play", posts.get(0).get("message"));
        assertEquals("https://www.twitch.tv/gamelive_tester", posts.get(0).get("link"));
        SmsManager sms = SmsManager.getDefault();
        // Text messages go out as multipart; the test expects a single part holding the same text
        // as the tweet.
        await("text message", () -> shadowOf(sms).getLastSentMultipartTextMessageParams() != null);
        assertEquals("5550100", shadowOf(sms).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(Collections.singletonList("Watch me play\nhttps://www.twitch.tv/gamelive_tester"),
                shadowOf(sms).getLastSentMultipartTextMessageParams().getParts());
    }

    /** A screen's stream status listener that hears only the event made. */
    private abstract static class EventCreated implements LvbServiceController.StreamStatusListener {
        public boolean onCreateEventFail(int errorType, Bundle bundle, boolean handled) {
            return false;
        }

        public void onEventEnded() {
        }

        public void onError(int errorDetail) {
        }

        public void onStreamActive2() {
        }

        public void onEventStarted() {
        }
    }

    @Test
    public void aScreenLeavingWhileTheEventMadeIsHandedOutKeepsItFromNoOtherListener() throws Exception {
        LvbServiceController lvb = LvbServiceController.getInstance(RuntimeEnvironment.getApplication());
        // inFirst signals that dispatch has reached the first listener, and gone holds that
        // listener until the main thread has unregistered it.
        CountDownLatch inFirst = new CountDownLatch(1);
        CountDownLatch gone = new CountDownLatch(1);
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        EventCreated leaving = new EventCreated() {
            public void onEventCreated(String rtmpUrl, String liveWatchUrl) {
                inFirst.countDown();
                try {
                    // Blocks the dispatching thread for up to 5 s while the test removes this
                    // listener.
                    gone.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        lvb.registerStatusChangeListener(leaving);
        lvb.registerStatusChangeListener(new EventCreated() {
            public void onEventCreated(String rtmpUrl, String liveWatchUrl) {
                heard.add(liveWatchUrl);
            }
        });

        Bundle created = new Bundle();
        created.putString("liveurl", "https://www.twitch.tv/gamelive_tester");
        // Dispatch happens on another thread; this call returns while the first listener is still
        // blocking.
        lvb.onReceiveEventStatus(20000, 30000, created);
        // the first screen goes (on the main thread) while the callback thread is handing it the event
        assertTrue(inFirst.await(5, TimeUnit.SECONDS));
        // Unregistering during dispatch must not stop the second listener from getting the event.
        lvb.unregisterStatusChangeListener(leaving);
        gone.countDown();
        await("event made for the listener after it", () -> !heard.isEmpty());
        // Exactly one entry shows the event reached the later listener once, not twice and not
        // zero times.
        assertEquals(Collections.singletonList("https://www.twitch.tv/gamelive_tester"), heard);
    }

    /**
     * Builds a chat list of one message from a fixed viewer name with the given text.
     */
    private static ChatMessageList chatLine(String text) {
        ChatMessage message = new ChatMessage();
        message.setProfileName("viewer1");
        message.setTextMessage(text);
        ChatMessageList line = new ChatMessageList();
        line.addChatMessage(message);
        return line;
    }

    @Test
    public void theChatWindowRemovedAfterTheStreamTakesNoMoreChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LvbServiceController lvb = LvbServiceController.getInstance(app);
        ShadowSettings.setCanDrawOverlays(true);
        FloatingViewManager.getInstance(app).addView(Constants.VIEW_ID.STREAM_CHAT_WINDOW);
        ListView chat = FloatingViewManager.getInstance(app).getViewById(Constants.VIEW_ID.STREAM_CHAT_WINDOW)
                .findViewById(R.id.gamelive_chat_list);
        lvb.onReceiveChatMessages(chatLine("gg"));
        // Shows the window's adapter takes chat before the removal, so a count of 0 later cannot
        // be put down to chat never arriving.
        await("chat line in the window", () -> chat.getAdapter().getCount() == 1);

        // the stream ends and the window goes; a listener after it hears the next line
        FloatingViewManager.getInstance(app).removeView(Constants.VIEW_ID.STREAM_CHAT_WINDOW);
        List<ChatMessageList> heard = Collections.synchronizedList(new ArrayList<>());
        // A listener registered after the removal shows when the second line has been dispatched,
        // so the check below does not run too early.
        lvb.registerChatMessageListener(heard::add);
        lvb.onReceiveChatMessages(chatLine("wp"));
        await("chat line after the window", () -> !heard.isEmpty());
        // Runs any adapter updates posted to the main thread before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The count falls from 1 to 0, so the removed window keeps neither the old line nor the
        // new one.
        assertEquals(0, chat.getAdapter().getCount());
    }
}
