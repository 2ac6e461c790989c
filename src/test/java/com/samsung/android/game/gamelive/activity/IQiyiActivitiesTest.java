/*
 * Robolectric tests of the two sign-in activities, IQiyiLoginAuthActivity and
 * IQiyiAccountSelectActivity. Each test builds an activity through setup(), drives it as a user or
 * the system would, and checks an effect that Robolectric shadows record: the registered broadcast
 * receivers, the started intents with the file chooser callback, or the URL last loaded into a
 * WebView. Two helpers poll or scan those shadows. The tests share no fields; each one works only
 * on the activities it builds.
 */
package com.samsung.android.game.gamelive.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.FileChooserChromeClient;
import com.samsung.android.game.gamelive.utility.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IQiyiActivitiesTest {

    /**
     * The URL can arrive after a posted step, so HomeTestSupport.waitFor idles the main looper
     * every 20 ms, for up to 20 seconds, until the shadow has one; the test fails on timeout.
     */
    private static String loadedUrl(WebView page) {
        HomeTestSupport.waitFor("the page", () -> shadowOf(page).getLastLoadedUrl() != null);
        return shadowOf(page).getLastLoadedUrl();
    }

    /**
     * Scans every receiver the shadow application holds and answers true at the first filter with
     * ACTION_CLOSE_SYSTEM_DIALOGS, so other receivers of the app don't affect the answer.
     */
    private static boolean closeSystemDialogsReceiverRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theAuthPageReleasesItsSystemDialogReceiverWhenClosed() {
        // setup() runs create, start and resume, and the receiver must already be registered then;
        // after pause, stop and destroy none with that action may remain.
        ActivityController<IQiyiLoginAuthActivity> auth = Robolectric.buildActivity(IQiyiLoginAuthActivity.class).setup();
        assertTrue(closeSystemDialogsReceiverRegistered());
        auth.pause().stop().destroy();
        assertFalse(closeSystemDialogsReceiverRegistered());
    }

    @Test
    public void aPhotoTakenForThePageIsHandedToIt() throws Exception {
        // Both activities must behave alike, so the same steps run once for each; the simple class
        // name is the message of the size check, so a failure names the one that broke.
        for (Class<? extends Activity> type : List.of(IQiyiLoginAuthActivity.class, IQiyiAccountSelectActivity.class)) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // Collects every Uri array the activity hands to the chooser callback; exactly one is
            // expected per activity.
            List<Uri[]> handed = new ArrayList<>();
            ((FileChooserChromeClient.FileChooserListener) activity).onFileChooserRequested(handed::add);
            // the user takes a photo, which the camera saves where the app asked it to
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            // Choosing item 1 of the latest dialog must start a camera capture intent.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
            // The same ImageUtil call the activity uses gives the photo path, and a few bytes are
            // written there so the file exists before the result comes back.
            File photo = ImageUtil.getTempImageFile(false, activity);
            Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
            // Request code 1 with RESULT_OK and no data intent; from this alone the activity has
            // to find the photo and pass it on.
            shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
            assertEquals(type.getSimpleName(), 1, handed.size());
            // The callback gets a one-element array holding the file Uri of that same photo.
            assertArrayEquals(new Uri[] {Uri.fromFile(photo)}, handed.get(0));
        }
    }

    @Test
    public void theSignInPagesLoadOverHttps() {
        IQiyiLoginAuthActivity auth = Robolectric.buildActivity(IQiyiLoginAuthActivity.class).setup().get();
        String verify = loadedUrl(auth.findViewById(R.id.webView));
        assertTrue(verify, verify.startsWith("https://"));

        IQiyiAccountSelectActivity select = Robolectric.buildActivity(IQiyiAccountSelectActivity.class).setup().get();
        // The register page only opens, inside a dialog, after the sign-up button is clicked, so
        // its WebView is looked up in the latest dialog.
        select.findViewById(R.id.sign_up_btn).performClick();
        String register = loadedUrl(ShadowDialog.getLatestDialog().findViewById(R.id.webView));
        assertTrue(register, register.startsWith("https://"));
    }
}
