/*
 * Checks the device wrappers on a Robolectric device that lacks the vendor platform. The first
 * test covers how each factory chooses its implementation and how the fallbacks behave. The second
 * passes real layout params, views and seek bars through the vendor-only paths and checks that
 * they change nothing or return null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.samsung.android.game.libwrapper.DrawerParamsWrapper;
import com.samsung.android.game.libwrapper.SeekBarWrapper;
import com.samsung.android.game.libwrapper.ViewWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device wrappers on a device without the Samsung platform: each picks its plain-Android
 * side, and the Samsung-only calls do nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceWrappersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void plainAndroidSideIsChosen() throws Exception {
        // Detection reports false under Robolectric, so every factory below takes its fallback
        // branch.
        assertFalse(SamsungDevice.hasSemInt());

        GameStateManager games = GameStateManager.create(context);
        assertTrue(games.getApi() instanceof AospGameManager);
        // the game detector's selected package is the foreground app
        ((AospGameManager) games.getApi()).removePackage("com.example.game");
        // The package handed to the fallback manager is what it then reports as the foreground
        // app.
        assertEquals("com.example.game", games.getForegroundApp());

        // Without the platform's feature store, the live-broadcast feature reads as disabled.
        assertFalse(CscFeatureManager.create().isFeatureEnabled("CscFeature_Common_EnableLiveBroadcast"));

        ToggleManager recorder = ToggleManager.create();
        // The fallback toggle starts off and keeps whatever is set on it in memory.
        assertFalse(recorder.isEnabled());
        recorder.setEnabled(true);
        assertTrue(recorder.isEnabled());

        // The fallback side uses 1 as its tray flag.
        assertEquals(1, AppIconCompat.iconTrayFlag);
        // For a missing package, the fallback lets NameNotFoundException through instead of
        // returning null.
        try {
            AppIconCompat.getAppIconForTray(context.getPackageManager(), "com.example.missing", 1);
            fail();
        } catch (PackageManager.NameNotFoundException expected) {
        }
    }

    @Test
    public void samsungCallsDoNothingWithoutThePlatform() throws Exception {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The flags are saved so the test can show that none of the three extension-flag calls
        // changes them.
        int flags = params.flags;
        WindowFlagsCompat.addExtensionFlags(params, WindowFlagsCompat.fakeFocusFlag);
        SeWindowFlags.addExtensionFlags(params, SeWindowFlags.fallbackFlag);
        DrawerParamsWrapper.addExtensionFlags(params, DrawerParamsWrapper.EXTENSION_FLAG_CHANGE_DIM_EFFECT_TO_BLUR);
        assertEquals(flags, params.flags);
        // the Samsung field read by reflection is absent
        assertEquals(-1, SeWindowFlags.fakeFocusFlag);

        View anchor = new View(context);
        // Each hover popup path gives null, whether it goes through the factory, the direct
        // implementation or the library wrapper.
        assertNull(HoverPopupCompat.create(context, anchor).getHoverPopup(true));
        SeHoverPopupImpl sem = new SeHoverPopupImpl(anchor);
        sem.setHoverType(1);
        assertNull(sem.getPopup(true));
        assertNull(ViewWrapper.create(context, anchor).getHoverPopup(true));

        SeekBar seekBar = new SeekBar(context);
        // Enabling the fluid effect on each path only has to return without an exception.
        FluidSeekBarCompat.create(context, seekBar).setFluidEnabled(true);
        new SeSeekBarFluid(seekBar).setFluidEnabled(true);
        SeekBarWrapper.create(context, seekBar).setFluidEnabled(true);

        assertNull(SeAppIconProvider.getAppIconForTray(context.getPackageManager(), context.getPackageName(), 1));
        // The fallback still builds a three-character result for "name", while the vendor helper
        // gives null.
        assertEquals(3, TextSpanCompat.getPrefixChars(null, "name", new char[0]).length);
        assertNull(SeTextSpanHelper.getPrefixChars(null, "name", new char[0]));
    }
}
