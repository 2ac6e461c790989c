package com.sec.lvb.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LVBMuxerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() {
        // Android always has a default handler (it ends the app); the muxer hands errors to it.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void h264AndAacFramesReachTheRtmpReceiver() throws Exception {
        try (MediaFixtures.Receiver receiver = new MediaFixtures.Receiver(tmp.getRoot())) {
            LVBMuxer muxer = new LVBMuxer("", LVBMuxer.OutputFormat.MUXER_OUTPUT_FLV_RTMP, RuntimeEnvironment.getApplication(), null);
            muxer.setUrl(receiver.url());
            MediaFixtures.streamFlv(muxer);
            muxer.release();

            assertEquals(Arrays.asList("aac", "h264"), receiver.codecs());
            assertTrue(crashes.toString(), crashes.isEmpty());
        }
    }
}
