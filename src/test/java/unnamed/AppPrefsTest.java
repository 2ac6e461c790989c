/*
 * Reads stream settings through the settings screen, changes them, then opens the screen again and
 * checks that the new values come back. It also checks that LvbServiceController.prepareRecorder
 * gives a recording path only once auto save is on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.SettingsTestSupport.openSettings;
import static unnamed.SettingsTestSupport.tap;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    /**
     * Runs both before and after each test, so no stored setting leaks between tests.
     */
    @Before
    @After
    public void newProcess() {
        SettingsTestSupport.newProcess();
    }

    @Test
    public void streamSettingsStartFromTheirDefaultsAndAreReadBackAfterAReopen() {
        GameLiveSettingsActivity settings = openSettings(null);
        Switch autoSave = settings.findViewById(R.id.lin_auto_save).findViewById(R.id.switch_object);
        // Auto save is off by default, so the recorder prepared below gets no recording path.
        assertFalse(autoSave.isChecked());
        // 100 % of the profile bubble's base size, the middle of the bar
        assertEquals(50, ((SeekBar) settings.findViewById(R.id.setting_seekbar)).getProgress());
        assertEquals(View.GONE, settings.findViewById(R.id.lin_message).findViewById(R.id.tv_summary).getVisibility());
        LvbServiceController recorder = LvbServiceController.getInstance(settings);
        recorder.prepareRecorder(false);
        assertNull(recorder.getRecordingPath());

        // Tapping the row turns its switch on, and the seek bar is then set to its maximum.
        tap(settings.findViewById(R.id.lin_auto_save));
        ((SeekBar) settings.findViewById(R.id.setting_seekbar)).setProgress(100);
        // the contact picker keeps the chosen contacts
        AppPrefs.saveSharePickerList(settings, new ArrayList<>(Arrays.asList("11;5550100", "12;5550199")));

        // A new activity has to read the values from storage, since it never saw the changes made
        // above.
        GameLiveSettingsActivity again = openSettings(null);
        assertTrue(((Switch) again.findViewById(R.id.lin_auto_save).findViewById(R.id.switch_object)).isChecked());
        assertEquals(100, ((SeekBar) again.findViewById(R.id.setting_seekbar)).getProgress());
        // The summary now shows the count of saved contacts, 2 here, formatted by the string
        // resource.
        assertEquals(again.getString(R.string.DREAM_GLS_SBODY_PD_CONTACTS_SELECTED, 2),
                ((TextView) again.findViewById(R.id.lin_message).findViewById(R.id.tv_summary)).getText().toString());
        // with saving on, the recorder gets a file for the stream
        recorder.prepareRecorder(false);
        assertNotNull(recorder.getRecordingPath());
    }
}
