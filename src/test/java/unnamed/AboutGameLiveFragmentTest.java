/*
 * Opens the about page of the settings screen and checks that the update button appears only while
 * the stub store lists a newer version of the app than the one installed. Otherwise the
 * latest-version text shows and the button stays hidden.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.SettingsTestSupport.SERVER;
import static unnamed.SettingsTestSupport.await;
import static unnamed.SettingsTestSupport.openSettings;

import android.view.View;

import com.samsung.android.game.gamelive.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutGameLiveFragmentTest {

    /**
     * Runs both before and after each test, so each test starts with, and leaves behind, a fresh
     * simulated process.
     */
    @Before
    @After
    public void newProcess() {
        SettingsTestSupport.newProcess();
    }

    @Test
    public void reportsAnUpdateOnlyWhenTheStoreHoldsANewerVersion() {
        // the store publishes version 2 of the app (the seed is the version installed here)
        Map<String, Object> release = new HashMap<>();
        release.put("appId", "com.samsung.android.game.gamelive");
        release.put("versionCode", 2);
        release.put("versionName", "2.0");
        SERVER.store.add("store.apps", release);
        View update = about().findViewById(R.id.but_update);
        await("update offered", () -> update.getVisibility() == View.VISIBLE);

        // With the release removed, a freshly opened page finds nothing newer.
        SERVER.store.list("store.apps").remove(release);
        View page = about();
        await("latest version", () -> page.findViewById(R.id.tv_version_info2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.but_update).getVisibility());
    }

    /**
     * Opens settings on the about fragment and returns its portrait layout.
     */
    private static View about() {
        return openSettings("FRAGMENT_ABOUT_GAME_LIVE").findViewById(R.id.layout_portrait);
    }
}
