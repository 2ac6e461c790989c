/*
 * Checks the muxer's RTMP output against a local receiver. One test streams the fixture tracks and
 * expects an AAC and an H.264 stream. The other writes H.264 access units, each an SEI unit plus a
 * slice, and checks the size of every FLV packet. Before each test a default uncaught exception
 * handler is installed that collects errors, which the muxer hands to that handler. Both tests
 * require that list to be empty, and the previous handler is put back afterwards.
 */
package com.sec.lvb.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LVBMuxerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Synchronized because the handler runs on whichever thread failed.
     */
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

    @Test
    public void framesOfSeveralNalUnitsGoOutWhole() throws Exception {
        try (MediaFixtures.Receiver receiver = new MediaFixtures.Receiver(tmp.getRoot())) {
            LVBMuxer muxer = new LVBMuxer("", LVBMuxer.OutputFormat.MUXER_OUTPUT_FLV_RTMP, RuntimeEnvironment.getApplication(), null);
            muxer.setUrl(receiver.url());
            MediaFixtures.addTracks(muxer);
            muxer.start();
            // each access unit as encoders often hand it out: an SEI (user data) before the slice
            byte[] sei = {6, 5, 16, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, (byte) 0x80};
            List<String> sizes = new ArrayList<>();
            for (byte[] nal : MediaFixtures.nalUnits()) {
                // The low five bits of a NAL unit's first byte hold its type.
                int type = nal[0] & 0x1F;
                // SPS and PPS units (types 7 and 8) are not written as frames here.
                if (type == 7 || type == 8) continue;
                byte[] unit = MediaFixtures.annexB(sei, nal);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Timestamps step by 100000 µs per unit written so far, 0, 100000, 200000 and on;
                // IDR units (type 5) are flagged as key frames.
                info.set(0, unit.length, sizes.size() * 100000L, type == 5 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                // the tag holds both NAL units, each after a 4-byte length
                sizes.add(String.valueOf(4 + sei.length + 4 + nal.length));
                muxer.writeSampleData(100, ByteBuffer.wrap(unit), info);
            }
            // The static mMediaMuxer is cast to SrsFlvMuxer to read how many packets are still
            // queued.
            SrsFlvMuxer flv = (SrsFlvMuxer) ILVBMuxer.mMediaMuxer;
            // Waits up to 100 × 50 ms = 5 s for the queue to drain before release.
            for (int i = 0; i < 100 && flv.getPendingCounter().get() > 0; i++) Thread.sleep(50);
            muxer.release();

            assertEquals(Arrays.asList("h264"), receiver.codecs());
            // Each packet size must equal 4 + sei.length + 4 + nal.length; with the 20-byte SEI
            // that is 28 plus the slice length, so no unit is split or dropped.
            assertEquals(sizes, MediaFixtures.probe(receiver.output(), "flv", "packet=size"));
            assertTrue(crashes.toString(), crashes.isEmpty());
        }
    }
}
