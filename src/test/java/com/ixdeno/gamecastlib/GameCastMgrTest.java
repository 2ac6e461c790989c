/*
 * Drives GameCastMgr end to end under Robolectric. MediaFixtures supplies device-like codecs, a
 * shadow surface encoder stands in for the screen, and a local Receiver is the stream target. The
 * first test feeds H.264 NAL units once the stream is published, then stops and expects a single
 * result 0 and both aac and h264 at the receiver. The second makes the microphone fail its first
 * 20 reads and expects audio to be encoded afterwards. Uncaught exceptions on any thread are
 * collected and must be absent. tearDown restores the handler and clears the shadow codecs and
 * audio source.
 */
package com.ixdeno.gamecastlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.app.Application;

import com.sec.lvb.media.LVBMuxer;
import com.sec.lvb.media.MediaFixtures;
import com.sec.lvb.media.ShadowSurfaceEncoder;
import com.sec.lvb.media.rtmp.state.RtmpState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceEncoder.class)
public class GameCastMgrTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Synchronized, since the handler can be called from any crashing thread.
     */
    private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Captured when the test instance is built, so tearDown can put it back.
     */
    private Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        ShadowMediaCodec.clearCodecs();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsScreenAndMicIntoTheStreamAndStops() throws Exception {
        // Collects crashes instead of letting them go unseen on worker threads, so any crash fails
        // the last assertion.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        Application app = RuntimeEnvironment.getApplication();
        // Needed because startMicStream sets recMic.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MediaFixtures.installDeviceCodecs();

        try (MediaFixtures.Receiver receiver = new MediaFixtures.Receiver(tmp.getRoot())) {
            List<Integer> results = Collections.synchronizedList(new ArrayList<>());
            CountDownLatch done = new CountDownLatch(1);
            startMicStream(app, receiver, results, done);

            // the screen: once the stream is published, frames come out of the surface encoder
            for (int i = 0; i < 100 && !(RtmpState.publishPermitted && LVBMuxer.mVideoFormat != null); i++) sleep(50);
            assertTrue("published", RtmpState.publishPermitted);
            // Gives the pipeline time to settle before the first frame.
            sleep(300);
            List<byte[]> nals = MediaFixtures.nalUnits();
            // Robolectric's encoder format has no real SPS/PPS: the muxer takes them from the
            // first buffer, and later key frames come without them, as from a device encoder.
            ShadowSurfaceEncoder.encode(MediaFixtures.annexB(nals.get(0), nals.get(1)), 0);
            for (byte[] nal : nals) {
                // The low 5 bits of the first NAL byte are the unit type: 7 is SPS, 8 is PPS, 5 is
                // an IDR slice.
                int type = nal[0] & 0x1F;
                // SPS and PPS already went out in the first buffer.
                if (type == 7 || type == 8) continue;
                // 100 ms apart, matching the 10 frames per second set in startMicStream.
                sleep(100);
                // Only IDR slices carry the key-frame flag.
                ShadowSurfaceEncoder.encode(MediaFixtures.annexB(nal), type == 5 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            }
            sleep(300);

            GameCastMgr.getInstance().stopRecord();
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // Exactly one callback, with errCode 0.
            assertEquals(Arrays.asList(0), results);
            assertFalse(GameCastMgr.isRecording());
            // Both tracks arrived, listed as aac then h264.
            assertEquals(Arrays.asList("aac", "h264"), receiver.codecs());
            assertTrue(crashes.toString(), crashes.isEmpty());
        }
    }

    @Test
    public void microphoneReachesTheEncoderAfterFailedReads() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MediaFixtures.installDeviceCodecs();
        // the microphone fails its first reads (more than the encoder has input buffers), then
        // gives silence in real time; the encoder counts what it encodes
        AtomicInteger failing = new AtomicInteger(20);
        AtomicInteger encoded = new AtomicInteger();
        byte[] frame = MediaFixtures.adtsFrames().get(0);
        // Each encoded buffer bumps the counter and outputs the fixture frame without its 7-byte
        // ADTS header.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            encoded.incrementAndGet();
            out.put(frame, 7, frame.length - 7);
        }));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                // getAndDecrement returns 20 down to 1 on the first 20 reads, so those fail. From
                // the 21st read on it is at most 0.
                if (failing.getAndDecrement() > 0) return AudioRecord.ERROR_INVALID_OPERATION;
                // Sleeps in proportion to size: a 4096-byte read takes 46 ms, so reads arrive at a
                // steady rate.
                sleep(size * 1000L / 88200);
                return size;
            }
        });

        try (MediaFixtures.Receiver receiver = new MediaFixtures.Receiver(tmp.getRoot())) {
            CountDownLatch done = new CountDownLatch(1);
            startMicStream(app, receiver, new ArrayList<>(), done);

            // the reads after the failed ones still reach the encoder
            for (int i = 0; i < 100 && encoded.get() <= 20; i++) sleep(50);
            assertTrue("encoded " + encoded, encoded.get() > 20);
            GameCastMgr.getInstance().stopRecord();
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertTrue(crashes.toString(), crashes.isEmpty());
        }
    }

    /** Starts a screen-and-mic stream to the receiver; the result codes go to results, then done counts down. */
    private static void startMicStream(Application app, MediaFixtures.Receiver receiver, List<Integer> results, CountDownLatch done) {
        ICallback.GCMetadata meta = new ICallback.GCMetadata();
        meta.recMic = true;
        meta.screenSize = "320x240";
        meta.bitrate = 500000;
        meta.displayFrameRate = 10;
        meta.mURL = receiver.url();
        ICallback callback = new ICallback() {
            @Override
            public void executeOnSuccess(GCMetadata m) {
                // Success and failure both record errCode and count down, so await ends either way
                // and results tells them apart.
                results.add(m.errCode);
                done.countDown();
            }

            @Override
            public void executeOnFail(GCMetadata m) {
                results.add(m.errCode);
                done.countDown();
            }

            @Override
            public void executeOnInfo(int status, int info) {
            }
        };
        // The recording runs to the Receiver's url with the projection consent from MediaFixtures.
        GameCastMgr.getInstance().startRecord(app, meta, callback, null, MediaFixtures.projectionConsent());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so the helper can be used inside the anonymous audio source.
            throw new RuntimeException(e);
        }
    }
}
