/*
 * Tests TimeUtil's relative publish-time text against the app's strings, its seconds-to-clock
 * formatting, and the duration and date strings VideoInfo builds from a YouTube Video model.
 * Relative times are built by ago(), which prints the instant the given number of milliseconds
 * before now as an ISO 8601 string, and each case is picked to land inside one unit.
 */
package com.samsung.android.game.gamelive.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoContentDetails;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatistics;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.discovery.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    /**
     * Joda's toString prints ISO 8601 with the default zone's offset, the form formatRelativeTime
     * is given.
     */
    private static String ago(long millis) {
        return new org.joda.time.DateTime(System.currentTimeMillis() - millis).toString();
    }

    @Test
    public void publishTimesReadAsTheLargestWholeUnitAgo() {
        Context context = RuntimeEnvironment.getApplication();
        long minute = 60000L;
        long day = 1440 * minute;
        // 800 days is 2 whole years of 365 days.
        assertEquals(context.getString(R.string.DREAM_GLS_NPBODY_PD_YEARS_AGO, 2L), TimeUtil.formatRelativeTime(context, ago(800 * day)));
        // months are 30 days: 364 days is 12 months, not a year
        assertEquals(context.getString(R.string.DREAM_GLS_NPBODY_PD_MONTHS_AGO, 12L), TimeUtil.formatRelativeTime(context, ago(364 * day)));
        // A day and a minute is exactly one whole day, so the singular string is used instead of
        // the counted one.
        assertEquals(context.getString(R.string.DREAM_GLS_NPBODY_1_DAY_AGO), TimeUtil.formatRelativeTime(context, ago(day + minute)));
        // 300 minutes and a second floor to 5 hours.
        assertEquals(context.getString(R.string.DREAM_GLS_NPBODY_PD_HOURS_AGO, 5L), TimeUtil.formatRelativeTime(context, ago(300 * minute + 1000)));
        // 61 seconds is one whole minute, again with the singular string.
        assertEquals(context.getString(R.string.DREAM_GLS_NPBODY_1_MIN_AGO), TimeUtil.formatRelativeTime(context, ago(minute + 1000)));
        // a time ahead of the clock keeps its sign; the Graph API's offset form parses too
        assertEquals("-" + context.getString(R.string.DREAM_GLS_NPBODY_PD_DAYS_AGO, 3L),
                TimeUtil.formatRelativeTime(context, new org.joda.time.DateTime(System.currentTimeMillis() + 3 * day + minute).toString()));
        // The Z pattern prints a numeric offset with no colon, such as +0000 in UTC; 400 days
        // floors to one year.
        String graphTime = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZoneUTC()
                .print(System.currentTimeMillis() - 400 * day);
        assertEquals(context.getString(R.string.DREAM_GLS_NPBODY_1_YEAR_AGO), TimeUtil.formatRelativeTime(context, graphTime));
        // A null time gives "x".
        assertEquals("x", TimeUtil.formatRelativeTime(context, null));
    }

    @Test
    public void aTimeOneSecondAgoReadsAsOneSecAgo() {
        Context context = RuntimeEnvironment.getApplication();
        // 1.3 seconds floors to one second, the singular seconds string.
        assertEquals(context.getString(R.string.DREAM_GLS_NPBODY_1_SEC_AGO), TimeUtil.formatRelativeTime(context, ago(1300)));
    }

    @Test
    public void durationsShowAsClockTimes() {
        // stream lengths in seconds, hours always shown
        assertEquals("01:02:05", TimeUtil.formatDuration(3725));
        // 125 seconds still shows a zero hour field.
        assertEquals("00:02:05", TimeUtil.formatDuration(125));
        // YouTube's ISO 8601 lengths on the Discover cards, hours only when there are some
        assertEquals("1:02:03", youTube("PT1H2M3S").getDuration2());
        assertEquals("4:05", youTube("PT4M5S").getDuration2());
        // The publish date is printed as year, month and day separated by dots.
        assertEquals("2026.12.01", youTube("PT1S").getPublishedDate());
    }

    private static VideoInfo youTube(String duration) {
        // Only the fields VideoInfo reads are filled: id, title, publish time, medium thumbnail,
        // duration and empty statistics.
        Video video = new Video().setId("yt01")
                .setSnippet(new VideoSnippet().setTitle("t").setPublishedAt(new DateTime("2026-12-01T10:00:00.000Z"))
                        .setThumbnails(new ThumbnailDetails().setMedium(new Thumbnail().setUrl("u"))))
                .setContentDetails(new VideoContentDetails().setDuration(duration))
                .setStatistics(new VideoStatistics());
        return new VideoInfo("Minecraft", video);
    }
}
