/*
 * Tests BandwidthEstimator against a 1 Mbit/s H.264 format. The tests feed it measured sends or an
 * upload result, and every info event it reports is recorded as a "what:extra" string. One test
 * checks how the reported bitrate follows throughput. The other checks how a missing network is
 * reported and how an upload result is handled once the network returns.
 */
package com.sec.lvb.media.bandwidth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sec.lvb.media.segment.EventRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BandwidthEstimatorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> infos = new ArrayList<>();
    private BandwidthEstimator estimator;

    @Before
    public void setUp() {
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        video.setInteger(MediaFormat.KEY_BIT_RATE, 1000000);
        // The socket stays unconnected; the tests hand the measurements in directly.
        estimator = new BandwidthEstimator(new Socket(), video, context, 0, 0);
        estimator.setOnInfoListener((muxer, what, extra) -> infos.add(what + ":" + extra));
    }

    /** One second of sends at the given throughput. */
    private void sendAt(int bitsPerSecond) throws Exception {
        // Two halves of 500000 µs, each with bitsPerSecond/16 bytes, add up to bitsPerSecond bits
        // in one second.
        estimator.addBandwidthMeasurement(bitsPerSecond / 16, 500000, 1);
        estimator.addBandwidthMeasurement(bitsPerSecond / 16, 500000, 1);
        estimator.estimateBandwidth();
    }

    @Test
    public void bitrateFollowsTheThroughput() throws Exception {
        sendAt(800000); // too slow for 1 Mbit/s: 4/5 of it
        sendAt(2000000); // ample: a fifth more
        sendAt(900000); // enough for 768 kbit/s: kept
        sendAt(5000000); // ample, but never above the encoder's bitrate
        sendAt(5000000);
        sendAt(160000); // below the lowest bitrate: poor network
        // Six sends give six entries, but not one each: 900 kbit/s adds none, while 160 kbit/s
        // adds two, the 300000 floor and then 911 with the measured rate. 640000 is 4/5 of
        // 1000000, 768000 and 921600 are each a fifth above the one before, and 1000000 is the
        // cap.
        assertEquals(List.of("1100:640000", "1100:768000", "1100:921600", "1100:1000000", "1100:300000", "911:160000"), infos);
        estimator.estimateBandwidth(); // nothing sent since: nothing to say
        assertEquals(6, infos.size());
    }

    @Test
    public void noNetworkIsReportedAndAnUploadResultWaitsForIt() {
        EventRegistry uploads = EventRegistry.getInstance();
        uploads.setDataSize(100000); // 100 kB in 2 s: 400 kbit/s
        uploads.setResponseTime(2000);
        uploads.setUpdate(true);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        estimator.estimateBandwidth();
        assertTrue(estimator.estimate(uploads));
        // While there is no active network, both the periodic estimate and the upload result
        // report 910 with 0.
        assertEquals(List.of("910:0", "910:0"), infos);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        // 320000 is 4/5 of the 400 kbit/s the upload achieved; estimate now returns false, where
        // it returned true without a network.
        assertFalse(estimator.estimate(uploads));
        assertEquals("1100:320000", infos.get(2));
    }
}
