package com.samsung.android.game.gamelive;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.lvb.media.MediaFixtures;
import com.sec.lvb.media.ShadowSurfaceEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stubserver.StubServer;

/**
 * Android's part, played under Robolectric for the program as a device runs it: it runs the
 * services the program starts, launches the activities it starts (with a parcelled copy of the
 * intent, as their launch modes say) and answers the system's own screens (overlay settings, app
 * info, permission prompt, capture consent, share sheet) as a user who allows, hands back results,
 * lets web views and the browser load their pages (the browser hands an address of the program's
 * own scheme back to it), sends texts, and composes the screen into the displays of a screen
 * capture (the capture's encoder is ffmpeg). What the program shows (each new
 * window, with its view tree and texts, and each toast) is printed to out, and each new window is
 * saved as a PNG in shots. The program's own classes do everything else.
 */
final class Host {
    /** The platform's dangerous permissions among those the program asks for. */
    private static final List<String> DANGEROUS = java.util.Arrays.asList(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
            Manifest.permission.POST_NOTIFICATIONS);
    /** The platform's permission groups (their names' last word) of the dangerous permissions. */
    private static final Map<String, String> GROUPS = Map.of(Manifest.permission.RECORD_AUDIO, "microphone",
            Manifest.permission.CAMERA, "camera", Manifest.permission.READ_EXTERNAL_STORAGE, "storage",
            Manifest.permission.WRITE_EXTERNAL_STORAGE, "storage", Manifest.permission.GET_ACCOUNTS, "contacts",
            Manifest.permission.READ_PHONE_STATE, "phone", Manifest.permission.READ_SMS, "sms", Manifest.permission.SEND_SMS, "sms",
            Manifest.permission.RECEIVE_SMS, "sms", Manifest.permission.READ_CONTACTS, "contacts");
    /** The package of the system's screen capture consent. */
    static final String SYSTEM_UI = "com.android.systemui";
    /** The device's web browser: web pages that the program doesn't show itself open in it. */
    static final String BROWSER = "org.example.browser";

    final Application app = RuntimeEnvironment.getApplication();
    /** The platform's socket factory, put back at the end: the stub server's trust is set meanwhile. */
    private javax.net.ssl.SSLSocketFactory sslBefore;
    /** The settings pointAt changed, with the values they had (null: unset). */
    private final Map<String, String> settingsBefore = new java.util.HashMap<>();
    /** The activities the program started, the system's screens among them. */
    final List<Intent> started = new ArrayList<>();
    /** The runtime permissions the program asked the user for. */
    final List<String> asked = new ArrayList<>();
    /** Shares the user was offered: the intent in the share sheet. */
    final List<Intent> shares = new ArrayList<>();
    private final PrintStream out;
    private final File shots;
    private final Map<String, ServiceController<?>> services = new ConcurrentHashMap<>();
    /** The activities, bottom first; another app in front stands as its package name. */
    private final List<Object> stack = new ArrayList<>();
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<WebView, String> pages = new IdentityHashMap<>();
    private final Map<VirtualDisplay, ScreenEncoder> encoders = new IdentityHashMap<>();
    /** The program's activities started for a result, with the activity that asked and its request. */
    private final Map<ActivityController<?>, Asked> forResult = new IdentityHashMap<>();
    private int toasts;
    /** The window that has the focus. */
    private View focused;
    private int shotCount;
    private int startId;
    private long lastFrame;

    Host(PrintStream out, File shots) throws PackageManager.NameNotFoundException {
        this.out = out;
        this.shots = shots;
        newProcess();
        // frames come as time passes (Robolectric would move its clock on to draw them at once)
        ShadowChoreographer.setPaused(true);
        // the device's storage has room: 2 of 4 GB free (Robolectric's StatFs reports none)
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        try {
            MediaFixtures.installDeviceCodecs();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (shots != null) {
            shots.mkdirs();
        }
        // the device's own screens that the program opens
        settingsScreen(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "com.android.settings.Settings$AppDrawOverlaySettingsActivity");
        settingsScreen(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "com.android.settings.applications.InstalledAppDetails");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent());
        installBrowser();
        installPlatform();
        // a phone with a SIM: it sends texts
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
        // installed: the permissions the manifest asks for are granted, but for the dangerous ones
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions) {
            if (!DANGEROUS.contains(permission)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
    }

    /** A screen of the device's settings app, for an action on a package. */
    private void settingsScreen(String action, String activity) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        ComponentName screen = new ComponentName("com.android.settings", activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
    }

    /** The platform's package, with the groups of the dangerous permissions, their texts and icons. */
    private void installPlatform() {
        android.content.pm.PackageInfo platform = new android.content.pm.PackageInfo();
        platform.packageName = "android";
        platform.applicationInfo = new android.content.pm.ApplicationInfo();
        platform.applicationInfo.packageName = "android";
        shadowOf(app.getPackageManager()).installPackage(platform);
        Resources system = Resources.getSystem();
        for (Map.Entry<String, String> permission : GROUPS.entrySet()) {
            String word = permission.getValue();
            PermissionGroupInfo group = new PermissionGroupInfo();
            group.name = "android.permission-group." + word.toUpperCase(java.util.Locale.ROOT);
            group.packageName = "android";
            group.nonLocalizedLabel = system.getString(system.getIdentifier("permgrouplab_" + word, "string", "android"));
            group.nonLocalizedDescription = system.getString(system.getIdentifier("permgroupdesc_" + word, "string", "android"));
            group.icon = system.getIdentifier("perm_group_" + (word.equals("phone") ? "phone_calls" : word), "drawable", "android");
            shadowOf(app.getPackageManager()).addPermissionGroupInfo(group);
            PermissionInfo info = new PermissionInfo();
            info.name = permission.getKey();
            info.packageName = "android";
            info.group = group.name;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(app.getPackageManager()).addPermissionInfo(info);
        }
    }

    /** The device's web browser, as an app that opens web pages (AppAuth looks for one, by signature). */
    private void installBrowser() {
        android.content.pm.PackageInfo browser = new android.content.pm.PackageInfo();
        browser.packageName = BROWSER;
        browser.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        ComponentName page = new ComponentName(BROWSER, BROWSER + ".Page");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, web);
    }

    /**
     * The program's singletons, as a new process has them: Robolectric keeps the program's static
     * state from one test to the next.
     */
    private static void newProcess() {
        LvbServiceController.destroyInstance();
        for (String name : new String[]{"com.samsung.android.game.gamelive.ServiceManager",
                "com.samsung.android.game.gamelive.LvbServiceController", "com.samsung.android.game.gamelive.FloatingViewManager",
                "com.samsung.android.game.gamelive.toolkit.FloatingWindowManager", "unnamed.ChannelManager",
                "com.samsung.android.game.gamelive.utility.SettingsManager", "com.samsung.android.game.gamelive.utility.GameManagerUtil",
                "com.samsung.android.game.libaosp.gamedetector.PackageDataManager", "unnamed.PackageDatabaseHelper",
                "com.samsung.android.game.gamelive.ScreenRecorder", "com.samsung.android.game.gamelive.SharingViews.ShareButtonManager",
                "unnamed.BookmarkRepository", "com.sec.lvb.internal.impl.twitch.TwitchAccount",
                "com.sec.lvb.internal.impl.twitch.TwitchServiceManager", "com.ixdeno.gamecastlib.GameCastMgr",
                "com.ixdeno.gamecastlib.mediaprojection.MediaProjectionGetter", "com.samsung.android.game.gamelive.utility.ImageLoader2",
                "com.samsung.android.game.gamelive.utility.GameLiveUtil"}) {
            for (java.lang.reflect.Field field : ReflectionHelpers.loadClass(Host.class.getClassLoader(), name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                        && field.getType() != String.class) {
                    ReflectionHelpers.setStaticField(field, field.getType().isPrimitive()
                            ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
                }
            }
        }
        ShadowSurfaceEncoder.surfaceEncoder = null;
        ShadowScreenImage.posted.clear();
        ShadowSentTexts.sent.clear();
    }

    /**
     * Points the program's settings at the local servers (README, "Settings that point the code at
     * local servers"); the RTMP receiver reports publishers to the stub server.
     */
    void pointAt(StubServer server, MediaFixtures.Receiver receiver) throws Exception {
        String base = server.baseUrl();
        sslBefore = HttpsURLConnection.getDefaultSSLSocketFactory();
        String rtmp = receiver.url().substring(0, receiver.url().lastIndexOf('/'));
        set("gamelive.url.youtube", base);
        set("gamelive.url.twitch", base);
        set("gamelive.url.facebook", base + "/graph");
        set("gamelive.url.twitchingest", rtmp);
        set("gamelive.url.twitchirc", "irc://127.0.0.1:" + server.store.list("twitch.irc").get(0).get("port"));
        set("gamelive.url.ping", base + "/google/");
        set("gamelive.url.playstore", base + "/");
        set("gamelive.url.firebase", base + "/firebase/");
        set("gamelive.url.firebaseconfig", base + "/");
        set("gamelive.url.firebasestorage", base + "/");
        set("gamelive.url.periscope", base + "/periscope");
        set("gamelive.url.periscopesignin", base + "/periscope");
        set("gamelive.url.periscopechat", "ws://127.0.0.1:" + server.store.list("periscope.chatserver").get(0).get("port"));
        set("gamelive.url.twitter", base);
        set("gamelive.url.stubupdate", base);
        set("gamelive.url.samsungvr", base + "/samsungvr");
        set("gamelive.url.googleaccounts", server.httpsBaseUrl());
        set("gamelive.url.googletoken", server.httpsBaseUrl() + "/oauth2/v4");
        for (String service : new String[]{"iqiyipassport", "iqiyiiface", "iqiyiaccount", "iqiyilive", "iqiyidata"}) {
            set("gamelive.url." + service, base + "/");
        }
        set("stubserver.rtmp", rtmp);
        app.getSharedPreferences("PreferenceHelper", 0).edit().putString("base_url", server.httpsBaseUrl() + "/gamemode").commit();
        HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.clientSslContext().getSocketFactory());
        reportPublishing(receiver, server);
    }

    /** Sets the setting, keeping the value it had to be put back at the end. */
    private void set(String key, String value) {
        if (!settingsBefore.containsKey(key)) {
            settingsBefore.put(key, System.getProperty(key));
        }
        System.setProperty(key, value);
    }

    /**
     * Installs a game, as the store does: the game-mode server knows it as a game, the package
     * manager has it with its launcher activity, and PACKAGE_ADDED goes to the receivers.
     */
    void installGame(String pkg, StubServer server) {
        Map<String, Object> entry = new java.util.HashMap<>();
        entry.put("package_name", pkg);
        entry.put("category_code", "game");
        server.store.add("gamemode.packages", entry);
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.category = android.content.pm.ApplicationInfo.CATEGORY_GAME;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        print("[system] installs " + pkg);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.fromParts("package", pkg, null));
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                    receiver.activityInfo.name).asSubclass(android.content.BroadcastReceiver.class)).onReceive(app, added);
        }
        settle();
        waitFor("the package's receivers", services::isEmpty);
    }

    /** Taps the app icon: the launcher activity gets ACTION_MAIN. */
    void tapIcon() {
        openTask(0);
    }

    /** The user opens the app's task from recents: its first intent again, as launched from history. */
    void fromRecents() {
        print("> the user opens the app from recents");
        openTask(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
    }

    private void openTask(int flags) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(app.getPackageName(), launcher.activityInfo.name));
        launch(main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags), -1);
        settle();
    }

    /**
     * Runs what the program asked the system for until nothing more is asked: the main thread's
     * queue, started and stopped services, started activities, permission prompts, finished
     * activities, web pages; then shows what is new on screen.
     */
    void settle() {
        for (boolean busy = true; busy; ) {
            // a frame passes, on the wall clock too: what waits behind it runs as well
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            sleep(ShadowChoreographer.getFrameDelay().toMillis());
            busy = runServices() | runActivities() | answerPermissions() | loadPages() | focus();
        }
        for (String text; (text = ShadowSentTexts.sent.poll()) != null; ) {
            print("[system] " + text);
        }
        show();
    }

    /** Lets time pass (the main thread's clock too) until the condition holds. */
    void waitFor(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            pass(100);
        }
    }

    /** ms of time pass, on the device's clock as on the wall clock, and the screen draws. */
    void pass(long ms) {
        long start = System.currentTimeMillis();
        for (long t = 10; t <= ms; t += 10) {
            // Robolectric's looper runs what is due at once: time moves in steps, so that what is
            // posted with a delay in between runs in its turn too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(start + t - System.currentTimeMillis());
        }
        settle();
        frame();
    }

    /** Ends the session's services and activities, as the device does when the process goes. */
    void shutdown() {
        for (Map.Entry<String, String> before : settingsBefore.entrySet()) {
            if (before.getValue() == null) {
                System.clearProperty(before.getKey());
            } else {
                System.setProperty(before.getKey(), before.getValue());
            }
        }
        if (sslBefore != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sslBefore);
        }
        for (ActivityController<?> a : activities()) {
            a.get().finish();
        }
        runActivities();
        for (String name : new ArrayList<>(services.keySet())) {
            services.remove(name).destroy();
        }
        for (ScreenEncoder encoder : encoders.values()) {
            encoder.close();
        }
    }

    /** The user looks again at the window that has the view with the id: it is printed and pictured anew. */
    void look(int id) {
        seen.remove(view(id).getRootView());
        show();
    }

    /** The view with the id in the top-most window that has it. */
    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = roots.get(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on screen");
    }

    /** The user taps the view: a touch down and up at its centre, through its window. */
    void tap(View view) {
        pass(500);
        touch(view);
    }

    /** The user looks and then taps the view with the id. */
    void tap(int id) {
        pass(500);
        touch(view(id));
    }

    private void touch(View view) {
        print("> the user taps " + describe(view));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        if (view instanceof TextView && ((TextView) view).getLayout() != null && !(view instanceof android.widget.Button)) {
            // on the text's first line, where a link in it is
            x = at[0] + view.getPaddingLeft() + ((TextView) view).getLayout().getLineWidth(0) / 2;
            y = at[1] + view.getPaddingTop() + ((TextView) view).getLayout().getLineBottom(0) / 2f;
        }
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        view.getRootView().dispatchTouchEvent(up);
        // the click follows the touch by a frame or two
        pass(100);
    }

    /** The user types the text into the field. */
    void type(int id, String text) {
        EditText field = view(id);
        print("> the user types \"" + text + "\" into " + describe(field));
        field.requestFocus();
        field.setText(text);
        settle();
    }

    private String describe(View view) {
        String name = view.getClass().getSimpleName();
        if (view.getId() > 0xFFFFFF) {
            name += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        return view instanceof TextView && ((TextView) view).getText().length() > 0
                ? name + " \"" + ((TextView) view).getText() + "\"" : name;
    }

    /** The program's activity on top, or null when none is or another app is in front. */
    Activity front() {
        Object top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        return top instanceof ActivityController ? ((ActivityController<?>) top).get() : null;
    }

    private List<ActivityController<?>> activities() {
        List<ActivityController<?>> found = new ArrayList<>();
        for (Object o : stack) {
            if (o instanceof ActivityController) {
                found.add((ActivityController<?>) o);
            }
        }
        return found;
    }

    void print(String line) {
        if (out != null) {
            out.println(line);
        }
    }

    private boolean runServices() {
        boolean busy = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; busy = true) {
            String name = serviceClass(intent);
            ServiceController<?> running = services.get(name);
            if (running == null) {
                print("-- service " + name + " starts");
                running = Robolectric.buildService(ReflectionHelpers.loadClass(getClass().getClassLoader(), name)
                        .asSubclass(Service.class), intent).create();
                services.put(name, running);
            }
            running.withIntent(intent).startCommand(0, ++startId);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; busy = true) {
            stopService(serviceClass(intent));
        }
        for (Map.Entry<String, ServiceController<?>> e : services.entrySet()) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                stopService(e.getKey());
                busy = true;
            }
        }
        return busy;
    }

    private void stopService(String name) {
        ServiceController<?> running = services.remove(name);
        if (running != null) {
            print("-- service " + name + " ends");
            running.destroy();
        }
    }

    private String serviceClass(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
    }

    private boolean runActivities() {
        boolean busy = false;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(app).getNextStartedActivityForResult()) != null; busy = true) {
            launch(started.intent, started.requestCode);
        }
        shadowOf(app).clearNextStartedActivities();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i) instanceof ActivityController && ((ActivityController<?>) stack.get(i)).get().isFinishing()) {
                end(i);
                busy = true;
                if (i == stack.size() && front() != null) {
                    ((ActivityController<?>) stack.get(i - 1)).resume();
                }
            }
        }
        return busy;
    }

    /** What stands at the index in the stack goes: an activity ends, and its result goes to the activity that asked. */
    private void end(int index) {
        if (!(stack.get(index) instanceof ActivityController)) {
            stack.remove(index);
            return;
        }
        ActivityController<?> a = (ActivityController<?>) stack.remove(index);
        print("-- activity " + a.get().getClass().getSimpleName() + " finishes");
        if (a.get().isResumed()) {
            a.pause();
        }
        a.stop().destroy();
        Asked asked = forResult.remove(a);
        if (asked != null && !asked.caller().isDestroyed()) {
            shadowOf(asked.caller()).receiveResult(asked.request(), shadowOf(a.get()).getResultCode(), shadowOf(a.get()).getResultIntent());
        }
    }

    /** An activity of the program started for a result: the activity that asked, and the request it made. */
    private record Asked(Activity caller, Intent request) {
    }

    /** Opens what the program started: its own activity, the system's screen, or another app. */
    private void launch(Intent intent, int requestCode) {
        started.add(intent);
        String action = intent.getAction();
        if (Intent.ACTION_CHOOSER.equals(action)) {
            Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            shares.add(share);
            print("[system] share sheet: " + share.getStringExtra(Intent.EXTRA_SUBJECT) + " / "
                    + share.getStringExtra(Intent.EXTRA_TEXT) + "; the user shares it");
            answer(intent, Activity.RESULT_OK, null);
            return;
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(action)) {
            return; // the permission prompt: answerPermissions
        }
        if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(action)) {
            print("[system] overlay settings for " + intent.getData() + "; the user allows drawing over apps");
            ShadowSettings.setCanDrawOverlays(true);
            answer(intent, Activity.RESULT_CANCELED, null);
            return;
        }
        if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(action)) {
            print("[system] app info for " + intent.getData() + "; the user allows its permissions");
            shadowOf(app).grantPermissions(com.samsung.android.game.gamelive.constant.Constants.RUNTIME_PERMISSIONS);
            answer(intent, Activity.RESULT_CANCELED, null);
            return;
        }
        ComponentName target = intent.getComponent();
        if (target == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            target = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (target != null && target.getPackageName().equals(SYSTEM_UI)) {
            print("[system] screen capture consent; the user taps Start now");
            answer(intent, Activity.RESULT_OK, MediaFixtures.projectionResult());
            return;
        }
        if (target == null || !target.getPackageName().equals(app.getPackageName())) {
            print("[system] opens " + intent + (target == null ? " (nothing handles it)" : " (another app, now in front)"));
            if (target != null) {
                leaveFront(true);
                stack.add(target.getPackageName());
            }
            if (target != null && target.getPackageName().equals(BROWSER)) {
                browse(intent.getDataString());
            }
            return;
        }
        print("-- activity " + target.getShortClassName() + " starts: " + intent);
        Activity caller = front();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<?> a : activities()) {
                a.get().finish();
            }
        }
        // the activity gets a copy, as the system hands it on: parcelled
        Intent copy = copy(intent);
        if (reuse(target, copy)) {
            return;
        }
        leaveFront(false);
        ActivityController<?> a = Robolectric.buildActivity(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                target.getClassName()).asSubclass(Activity.class), copy);
        stack.add(a);
        if (requestCode >= 0 && caller != null) {
            forResult.put(a, new Asked(caller, intent));
        }
        a.setup();
    }

    /**
     * The activity's instance in the stack takes the intent, as its launch mode or the intent's
     * flags say (single top, single task, clear top): what stands over it goes, and it gets
     * onNewIntent; false when a new instance is to start.
     */
    private boolean reuse(ComponentName target, Intent intent) {
        android.content.pm.ActivityInfo info;
        try {
            info = app.getPackageManager().getActivityInfo(target, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        boolean singleTop = info.launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE
                || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = info.launchMode >= android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        int at = stack.size() - 1;
        while (at >= 0 && !(stack.get(at) instanceof ActivityController
                && ((ActivityController<?>) stack.get(at)).get().getClass().getName().equals(target.getClassName())
                && !((ActivityController<?>) stack.get(at)).get().isFinishing())) {
            at--;
        }
        if (at < 0 || !clearTop && !(singleTop && at == stack.size() - 1)) {
            return false;
        }
        while (stack.size() > at + 1) {
            end(stack.size() - 1);
        }
        if (!singleTop) {
            end(at);
            return false;
        }
        ActivityController<?> existing = (ActivityController<?>) stack.get(at);
        print("-- activity " + target.getShortClassName() + " gets the intent (onNewIntent)");
        if (existing.get().isResumed()) {
            existing.pause();
        }
        existing.newIntent(intent).resume();
        return true;
    }

    private static Intent copy(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(Host.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The browser loads the page and follows where it leads; an address of another scheme opens
     * what handles it (the program's activity that filters for it).
     */
    private void browse(String url) {
        for (int hops = 0; url != null && hops < 10; hops++) {
            print("[browser] " + url);
            if (!url.startsWith("http")) {
                launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
                return;
            }
            url = next(url);
        }
    }

    /** The activity in front pauses, and stops when what comes over it hides it. */
    private void leaveFront(boolean hidden) {
        Activity top = front();
        if (top != null && top.isResumed()) {
            ActivityController<?> a = (ActivityController<?>) stack.get(stack.size() - 1);
            a.pause();
            if (hidden) {
                a.stop();
            }
        }
    }

    /** Hands the system screen's result to the activity that asked for it. */
    private void answer(Intent request, int resultCode, Intent data) {
        Activity asker = front();
        if (asker != null) {
            shadowOf(asker).receiveResult(request, resultCode, data);
        }
    }

    /** The runtime permission prompt: the user allows what is asked. */
    private boolean answerPermissions() {
        boolean busy = false;
        for (ActivityController<?> a : activities()) {
            ShadowActivity.PermissionsRequest request = shadowOf(a.get()).getLastRequestedPermission();
            if (request != null && seen.add(request)) {
                print("[system] permission prompt: " + String.join(", ", request.requestedPermissions) + "; the user allows");
                asked.addAll(java.util.Arrays.asList(request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                a.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                busy = true;
            }
        }
        return busy;
    }

    /**
     * The web engine: a web view that was told to load a page fetches it and follows the page's
     * refresh to where it leads, telling the view's client as it goes.
     */
    private boolean loadPages() {
        boolean busy = false;
        for (View root : windows()) {
            for (WebView view : find(root, WebView.class, new ArrayList<>())) {
                String url = shadowOf(view).getLastLoadedUrl();
                if (url != null && !url.equals(pages.put(view, url))) {
                    busy = true;
                    for (int hops = 0; url != null && hops < 5; hops++) {
                        print("[web] " + url);
                        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
                        String next = url.startsWith("http") ? next(url) : null;
                        shadowOf(view).getWebViewClient().onPageFinished(view, url);
                        url = next;
                    }
                }
            }
        }
        return busy;
    }

    /** Where the page leads: its HTTP redirect or its refresh; null when nowhere. */
    private static String next(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            if (c.getResponseCode() / 100 == 3) {
                return java.net.URI.create(url).resolve(c.getHeaderField("Location")).toString();
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                String page = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                Matcher refresh = Pattern.compile("http-equiv=\"refresh\" content=\"\\d+;url=([^\"]+)\"").matcher(page);
                return refresh.find() ? refresh.group(1) : null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The front window, the top-most that takes focus, gets the focus; true when it moved. */
    private boolean focus() {
        View front = null;
        for (View root : windows()) {
            if (root.isShown() && root.getViewRootImpl() != null && (((WindowManager.LayoutParams) root.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                front = root;
            }
        }
        if (front == focused) {
            return false;
        }
        if (focused != null && focused.getViewRootImpl() != null) {
            focused.getViewRootImpl().windowFocusChanged(false);
        }
        if (front != null) {
            front.getViewRootImpl().windowFocusChanged(true);
        }
        focused = front;
        return true;
    }

    static String fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return "";
        }
    }

    /** Prints each window not shown before, with its views, saves its picture; and new toasts. */
    private void show() {
        for (View root : windows()) {
            if (root.getWidth() > 0 && root.getHeight() > 0 && seen.add(root)) {
                String name = String.valueOf(((WindowManager.LayoutParams) root.getLayoutParams()).getTitle()).replaceAll(".*[/.]", "");
                List<TextView> texts = find(root, TextView.class, new ArrayList<>());
                for (int i = 0; name.isEmpty() && i < texts.size(); i++) {
                    name = firstLine(texts.get(i).getText());
                }
                print("== window " + name + " (" + root.getWidth() + "x" + root.getHeight() + ")");
                printTree(root, "   ");
                if (shots != null) {
                    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(picture));
                    File file = new File(shots, String.format("%02d-%s.png", ++shotCount, name.replaceAll("[^A-Za-z0-9._-]+", "_")));
                    save(picture, file);
                    print("   picture: " + file.getPath());
                }
            }
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            print("== toast \"" + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text") + "\"");
        }
    }

    private void printTree(View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0xFFFFFF) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view.getVisibility() == View.INVISIBLE) {
            line.append(" (invisible)");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                line.append(" \"").append(firstLine(text.getText())).append('"');
            } else if (view instanceof EditText && text.getHint() != null) {
                line.append(" hint \"").append(text.getHint()).append('"');
            }
        }
        print(line.toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent + "   ");
            }
        }
    }

    /** The text's first line, at most 60 characters. */
    private static String firstLine(CharSequence text) {
        String line = text.toString().split("\n", 2)[0];
        return line.length() > 60 || line.length() < text.length() ? line.substring(0, Math.min(60, line.length())) + "..." : line;
    }

    /** The windows on screen, bottom first. */
    static List<View> windows() {
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
    }

    /** The windows' views of a type, in tree order. */
    static <T> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    static void save(Bitmap picture, File file) {
        try (FileOutputStream o = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, o);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The display draws the windows, at most every 100 ms; a screen capture's displays show the
     * same, scaled, in their surfaces (the encoder's, or an image reader's).
     */
    private void frame() {
        List<VirtualDisplay> displays = ShadowCaptureDisplay.live();
        for (VirtualDisplay gone : new ArrayList<>(encoders.keySet())) {
            if (!displays.contains(gone)) {
                encoders.remove(gone).close();
            }
        }
        if (System.currentTimeMillis() - lastFrame < 100) {
            return;
        }
        lastFrame = System.currentTimeMillis();
        Point size = new Point();
        app.getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(size);
        Bitmap screen = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        for (View root : windows()) {
            if (root.getWidth() > 0 && root.isShown()) {
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                root.draw(canvas);
                canvas.restore();
            }
        }
        for (VirtualDisplay display : displays) {
            Point s = new Point();
            display.getDisplay().getRealSize(s);
            Bitmap frame = Bitmap.createScaledBitmap(screen, s.x, s.y, true);
            Surface surface = display.getSurface();
            if (surface == null) {
                continue; // taken away meanwhile (the capture pauses)
            }
            if (surface.getClass().getName().endsWith("PersistentSurface")) {
                encoders.computeIfAbsent(display, d -> new ScreenEncoder(s.x, s.y)).write(frame);
            } else {
                ShadowScreenImage.posted.put(surface, frame);
                surface.unlockCanvasAndPost(surface.lockCanvas(null));
            }
        }
    }

    /**
     * The capture's hardware encoder: ffmpeg turns the frames into H.264 access units, handed on
     * as the encoder Robolectric has does (its output format has no SPS and PPS): SPS and PPS once,
     * in the first buffer, then the frames.
     */
    private static final class ScreenEncoder {
        private final Process ffmpeg;
        private final OutputStream frames;
        private boolean configSent;

        ScreenEncoder(int width, int height) {
            try {
                ffmpeg = new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "error", "-f", "rawvideo",
                        "-pix_fmt", "rgba", "-s", width + "x" + height, "-r", "10", "-i", "-", "-c:v", "libx264",
                        "-preset", "ultrafast", "-tune", "zerolatency", "-threads", "1", "-profile:v", "baseline", "-pix_fmt", "yuv420p",
                        "-g", "10", "-bsf:v", "h264_metadata=aud=insert,filter_units=remove_types=6", "-f", "h264", "-")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            frames = ffmpeg.getOutputStream();
            Thread units = new Thread(this::accessUnits, "screen-encoder");
            units.setDaemon(true);
            units.start();
        }

        void write(Bitmap frame) {
            ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
            frame.copyPixelsToBuffer(pixels);
            try {
                frames.write(pixels.array());
                frames.flush();
            } catch (IOException e) {
                // the encoder has stopped
            }
        }

        void close() {
            try {
                frames.close();
            } catch (IOException e) {
                // already closed
            }
            ffmpeg.destroy();
        }

        /** Splits ffmpeg's byte stream at its access unit delimiters and hands each unit on. */
        private void accessUnits() {
            byte[] aud = {0, 0, 0, 1, 9};
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            try (InputStream in = ffmpeg.getInputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    pending.write(buf, 0, n);
                    byte[] data = pending.toByteArray();
                    int start = indexOf(data, aud, 0);
                    for (int next; start >= 0 && (next = indexOf(data, aud, start + aud.length)) > 0; start = next) {
                        accessUnit(MediaFixtures.slice(data, start, next));
                    }
                    pending.reset();
                    if (start >= 0) {
                        pending.write(data, start, data.length - start);
                    }
                }
            } catch (IOException e) {
                // the encoder has stopped
            }
        }

        private void accessUnit(byte[] unit) {
            ByteArrayOutputStream config = new ByteArrayOutputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            boolean key = false;
            int start = indexOf(unit, new byte[]{0, 0, 1}, 0);
            while (start >= 0) {
                int next = indexOf(unit, new byte[]{0, 0, 1}, start + 3);
                int end = next < 0 ? unit.length : unit[next - 1] == 0 ? next - 1 : next;
                int type = unit[start + 3] & 0x1F;
                ByteArrayOutputStream to = type == 7 || type == 8 ? config : type == 9 ? null : frame;
                if (to != null) {
                    to.write(new byte[]{0, 0, 0, 1}, 0, 4);
                    to.write(unit, start + 3, end - start - 3);
                }
                key |= type == 5;
                start = next;
            }
            if (!configSent && config.size() > 0) {
                configSent = ShadowSurfaceEncoder.encode(config.toByteArray(), 0);
            }
            if (configSent && frame.size() > 0) {
                ShadowSurfaceEncoder.encode(frame.toByteArray(), key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            }
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = from; i + part.length <= data.length; i++) {
                for (int j = 0; j < part.length; j++) {
                    if (data[i + j] != part[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /**
     * Runs on the device, a phone with a 360 x 640 dp screen: Robolectric with the host's shadows.
     * Tests and the start extend it.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-port-mdpi", shadows = {ShadowSurfaceEncoder.class, ShadowImageReader.class, ShadowScreenImage.class,
            ShadowCaptureDisplay.class, ShadowRuntimePermissions.class, ShadowRealSleep.class, ShadowSentTexts.class, ShadowSearchable.class,
            ShadowEncoderInput.class, com.sec.lvb.media.ShadowMp4Muxer.class})
    public abstract static class OnDevice {
    }

    /**
     * The package manager tells the program's runtime permissions as they are granted (Robolectric
     * reports every permission its manifest asks for as granted).
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ShadowRuntimePermissions extends ShadowApplicationPackageManager {
        @Override
        @Implementation
        protected int checkPermission(String permission, String pkg) {
            Application app = RuntimeEnvironment.getApplication();
            return app.getPackageName().equals(pkg) ? app.checkSelfPermission(permission) : super.checkPermission(permission, pkg);
        }
    }

    /**
     * SystemClock.sleep sleeps, as on a device, and puts off an interrupt until it returns
     * (Robolectric moves its clock on instead, which makes loops that sleep spin).
     */
    @Implements(SystemClock.class)
    public static class ShadowRealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            boolean interrupted = false;
            for (long end = System.currentTimeMillis() + ms, left = ms; left > 0; left = end - System.currentTimeMillis()) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * A surface-input encoder's input surface takes what the program draws on it itself (the pause
     * screen); other surfaces are as Robolectric has them.
     */
    @Implements(value = Surface.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class ShadowEncoderInput extends ShadowNativeSurface {
        @RealObject
        private Surface surface;

        @Implementation
        protected Canvas lockHardwareCanvas() {
            if (!surface.getClass().getName().endsWith("PersistentSurface")) {
                return reflector(SurfaceDirect.class, surface).lockHardwareCanvas();
            }
            Point size = new Point();
            RuntimeEnvironment.getApplication().getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(size);
            return new Canvas(Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888));
        }

        @Override
        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
            if (!surface.getClass().getName().endsWith("PersistentSurface")) {
                super.unlockCanvasAndPost(canvas);
            }
        }
    }

    @ForType(Surface.class)
    interface SurfaceDirect {
        @Direct
        Canvas lockHardwareCanvas();
    }

    /** The phone's texts: each is sent (kept to be printed), in parts of at most 160 characters. */
    @Implements(SmsManager.class)
    public static class ShadowSentTexts extends ShadowSmsManager {
        static final java.util.Queue<String> sent = new java.util.concurrent.ConcurrentLinkedQueue<>();

        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            for (int i = 0; i < text.length(); i += 160) {
                parts.add(text.substring(i, Math.min(text.length(), i + 160)));
            }
            return parts;
        }

        @Override
        @Implementation
        protected void sendMultipartTextMessage(String to, String center, ArrayList<String> parts,
                ArrayList<android.app.PendingIntent> sentIntents, ArrayList<android.app.PendingIntent> delivered) {
            super.sendMultipartTextMessage(to, center, parts, sentIntents, delivered);
            sent.add("sms to " + to + ": " + String.join("", parts));
        }
    }

    /** The search manager knows an activity's searchable info, from the XML its manifest names. */
    @Implements(SearchManager.class)
    public static class ShadowSearchable extends ShadowSearchManager {
        @Override
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName activity) {
            Application app = RuntimeEnvironment.getApplication();
            try {
                android.os.Bundle meta = app.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA).metaData;
                int xml = meta == null ? 0 : meta.getInt("android.app.searchable");
                return xml == 0 ? null : ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                        ClassParameter.from(android.content.Context.class, app),
                        ClassParameter.from(org.xmlpull.v1.XmlPullParser.class, app.getResources().getXml(xml)),
                        ClassParameter.from(ComponentName.class, activity));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    /** Screen capture displays, as the system keeps them: the host draws into their surfaces. */
    @Implements(VirtualDisplay.class)
    public static class ShadowCaptureDisplay {
        private static final List<VirtualDisplay> displays = new CopyOnWriteArrayList<>();
        @RealObject
        private VirtualDisplay display;

        @Implementation
        protected void __constructor__(DisplayManagerGlobal global, Display d, IVirtualDisplayCallback token, Surface surface) {
            Shadow.invokeConstructor(VirtualDisplay.class, display, ClassParameter.from(DisplayManagerGlobal.class, global),
                    ClassParameter.from(Display.class, d), ClassParameter.from(IVirtualDisplayCallback.class, token),
                    ClassParameter.from(Surface.class, surface));
            displays.add(display);
        }

        /** The displays not yet released that have a surface. */
        static List<VirtualDisplay> live() {
            displays.removeIf(d -> d.getToken() == null);
            List<VirtualDisplay> live = new ArrayList<>();
            for (VirtualDisplay d : displays) {
                if (d.getSurface() != null) {
                    live.add(d);
                }
            }
            return live;
        }
    }

    /** An image read from an image reader's surface holds the pixels the host posted there. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class ShadowScreenImage extends ShadowImageReader.ShadowSurfaceImage {
        static final Map<Surface, Bitmap> posted = new ConcurrentHashMap<>();

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) {
            Object image = ReflectionHelpers.getField(this, "surfaceImage");
            ImageReader reader = ReflectionHelpers.getField(image, "this$0");
            Bitmap frame = Bitmap.createScaledBitmap(posted.get(reader.getSurface()), reader.getWidth(), reader.getHeight(), true);
            ByteBuffer pixels = ByteBuffer.allocateDirect(frame.getByteCount());
            frame.copyPixelsToBuffer(pixels);
            pixels.rewind();
            Class<?> type = ReflectionHelpers.loadClass(ImageReader.class.getClassLoader(),
                    "android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(type, 1);
            Array.set(planes, 0, ReflectionHelpers.callConstructor(type, ClassParameter.from(image.getClass(), image),
                    ClassParameter.from(int.class, frame.getRowBytes()), ClassParameter.from(int.class, 4),
                    ClassParameter.from(ByteBuffer.class, pixels)));
            return planes;
        }
    }

    /** The stub server's view of the RTMP receiver: it reports the publisher as nginx-rtmp does. */
    static void reportPublishing(MediaFixtures.Receiver receiver, StubServer server) {
        Thread watch = new Thread(() -> {
            try {
                String key = null;
                while (receiver.isAlive() && (key = receiver.publishedKey()) == null) {
                    sleep(100);
                }
                if (key != null) {
                    post(server, "/rtmp/on_publish", key);
                    while (receiver.isAlive()) {
                        sleep(100);
                    }
                    post(server, "/rtmp/on_publish_done", key);
                }
            } catch (IOException e) {
                // the server has gone
            }
        }, "rtmp-receiver-reports");
        watch.setDaemon(true);
        watch.start();
    }

    private static void post(StubServer server, String path, String key) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("call=publish&app=live&name=" + key).getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(Math.max(0, ms));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
