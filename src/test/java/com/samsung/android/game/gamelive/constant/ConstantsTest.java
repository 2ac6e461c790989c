/*
 * Checks that three enum labels come from the application's string resources through a Robolectric
 * context: a query type's display name, a timer label and the sort mode at ordinal 2.
 */
package com.samsung.android.game.gamelive.constant;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void labelsComeFromTheAppStrings() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Live now", Constants.QUERY_TYPE.LIVE_NOW.getDisplayName(context));
        assertEquals("3 seconds", Constants.LVSS_TIMER.LVSS_THREE_SEC.getLabel(context));
        // the sort spinner shows the first four modes by ordinal
        assertEquals("Channel", Constants.SortMode.values()[2].getDisplayName(context));
    }
}
