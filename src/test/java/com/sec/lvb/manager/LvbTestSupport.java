/*
 * Provides the plumbing the manager tests share: one stub server per JVM, and a helper that points
 * the service URL properties at it and builds a manager from the factory. It also has a web
 * sign-in helper that drives the Robolectric dialog, a plain HTTP client for acting as another
 * party, and a listener that records statuses and chat. The Recorder's callbacks and its waits
 * take the same lock, so lists filled from other threads are read consistently. Waits pump the
 * main looper, so callbacks posted there arrive only while a test is waiting.
 */
package com.sec.lvb.manager;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.sec.lvb.manager.model.ChatMessageList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The stub server the managers talk to, and a listener that records what they report. */
final class LvbTestSupport {
    /**
     * Started once, during class initialisation, and shared with its store by every test that
     * reads it.
     */
    static final StubServer SERVER = start();

    private LvbTestSupport() {
    }

    private static StubServer start() {
        try {
            return new StubServer().installAll().start(0);
        } catch (IOException e) {
            // A field initialiser cannot throw the checked IOException, so it is wrapped; the
            // class then fails to initialise.
            throw new IllegalStateException(e);
        }
    }

    /** Points the services at the stub server and gives the service manager from the factory. */
    static ILVBManager manager(int service, Context context, String clientId) {
        String base = SERVER.baseUrl();
        System.setProperty("gamelive.url.periscope", base + "/periscope");
        System.setProperty("gamelive.url.periscopesignin", base + "/periscope");
        // The chat port comes from the first periscope.chatserver record in the stub's store; if
        // there is none, get(0) throws.
        System.setProperty("gamelive.url.periscopechat", "ws://127.0.0.1:" + SERVER.store.list("periscope.chatserver").get(0).get("port"));
        System.setProperty("gamelive.url.youtube", base);
        System.setProperty("gamelive.url.twitch", base);
        System.setProperty("gamelive.url.facebook", base + "/graph");
        System.setProperty("gamelive.url.twitchingest", "rtmp://127.0.0.1:1935/live");
        System.setProperty("gamelive.url.twitchirc", "irc://127.0.0.1:" + ircPort());
        // All the properties are set on every call, before the factory builds the manager.
        return LVBManagerFactory.getServiceManager(service, context, clientId);
    }

    /** Signs in on the page the manager opens in its web dialog: the stub's page redirects at once. */
    static void webSignIn(ILVBManager manager, Activity activity, String page) throws IOException {
        // selectAccount opens the sign-in dialog; idling the main looper lets it be shown before
        // the latest dialog is looked up.
        manager.selectAccount(null, activity);
        shadowOf(Looper.getMainLooper()).idle();
        WebView view = ShadowDialog.getLatestDialog().findViewById(com.sec.lvb.R.id.lvb_webView);
        String signIn = shadowOf(view).getLastLoadedUrl();
        assertTrue(signIn, signIn.startsWith(SERVER.baseUrl() + page));
        // Fetches the sign-in page itself, by its path relative to the base URL, and takes the
        // text after the first url= up to a double quote as the redirect target.
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(http("GET", signIn.substring(SERVER.baseUrl().length()), null, null));
        assertTrue(redirect.find());
        // Hands the redirect target to the dialog's WebViewClient as a finished page load, as if
        // the WebView had followed it.
        shadowOf(view).getWebViewClient().onPageFinished(view, redirect.group(1));
    }

    static int ircPort() {
        // Read as a Number and converted, so the stored port need not be an Integer.
        return ((Number) SERVER.store.list("twitch.irc").get(0).get("port")).intValue();
    }

    /** An application listener, as LvbServiceController is one. */
    static final class Recorder implements ILVBManagerListener {
        /**
         * Each entry is {category, result, bundle} in arrival order; await removes the entry it
         * matches, so one status is never matched twice.
         */
        final List<Object[]> statuses = new ArrayList<>();
        final List<ChatMessageList> chats = new ArrayList<>();

        @Override
        public synchronized void onReceiveEventStatus(int category, int result, Bundle bundle) {
            statuses.add(new Object[]{category, result, bundle});
        }

        @Override
        public synchronized void onReceiveChatMessages(ChatMessageList chatMessageList) {
            chats.add(chatMessageList);
        }

        /** Waits for a status of the task with the result and returns its bundle. */
        Bundle await(int task, int result) {
            return await(task, result, b -> true);
        }

        /**
         * Takes the oldest status with this task and result whose bundle passes the test; statuses
         * that don't match stay queued for later waits.
         */
        Bundle await(int task, int result, Predicate<Bundle> test) {
            Object[] found = waitFor(() -> {
                for (Object[] status : statuses) {
                    if ((int) status[0] == task && (int) status[1] == result && test.test((Bundle) status[2])) {
                        // Removing while iterating is harmless here only because the loop returns
                        // at once afterwards.
                        statuses.remove(status);
                        return status;
                    }
                }
                return null;
            }, "status " + task + "/" + result);
            return (Bundle) found[2];
        }

        ChatMessageList awaitChat() {
            // Chat batches are handed out oldest first, one per call.
            return waitFor(() -> chats.isEmpty() ? null : chats.remove(0), "chat messages");
        }

        private interface Probe<T> {
            T get();
        }

        /** Runs the main looper, moving its clock on, until the probe finds what it waits for. */
        private <T> T waitFor(Probe<T> probe, String what) {
            // Each of the 600 rounds moves the looper clock 250 ms and sleeps 25 ms, so a wait
            // gives up after 150 s of looper time and at least 15 s of real time.
            for (int i = 0; i < 600; i++) {
                // The probe runs under the Recorder's lock, which the callbacks also take, so it
                // never sees an entry half added.
                synchronized (this) {
                    T found = probe.get();
                    if (found != null) {
                        return found;
                    }
                }
                // Runs the main-thread tasks, delayed ones included, that fall due in the next 250
                // ms of looper time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and keeps polling.
                    Thread.currentThread().interrupt();
                }
            }
            // fail throws AssertionError listing the statuses still queued; the return below is
            // never reached.
            fail("no " + what + " in " + Arrays.deepToString(statuses.toArray()));
            return null;
        }
    }

    /** Sends a request to the stub server as another client (a viewer, the RTMP receiver) would. */
    static String http(String method, String path, String contentType, String body, String... headers)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // Headers come as name, value pairs; an odd count makes headers[i + 1] throw.
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            connection.setDoOutput(true);
            // Content-Type is set only when there is a body; callers pass null for both otherwise.
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // HttpURLConnection gives the body of a reply at 400 or above only through getErrorStream,
        // which can be null, hence the check below.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(text);
        }
        if (status >= 400) {
            fail(method + " " + path + " answered " + status + " " + text);
        }
        return text.toString(StandardCharsets.UTF_8);
    }

    /** The RTMP receiver reports that the encoder started publishing to the ingest URL. */
    static void encoderPublishes(String ingestionUrl) throws IOException {
        // The stream key is the last path segment of the ingest URL, e.g. .../live/abc gives abc,
        // and it is sent as the name form field with app=live.
        String key = ingestionUrl.substring(ingestionUrl.lastIndexOf('/') + 1);
        http("POST", "/rtmp/on_publish", "application/x-www-form-urlencoded", "app=live&name=" + key);
    }
}
