package com.sec.lvb.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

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
        List<byte[]> nals = MediaFixtures.nalUnits();
        List<byte[]> adts = MediaFixtures.adtsFrames();
        try (MediaFixtures.Receiver receiver = new MediaFixtures.Receiver(tmp.getRoot())) {
            LVBMuxer muxer = new LVBMuxer("", LVBMuxer.OutputFormat.MUXER_OUTPUT_FLV_RTMP, RuntimeEnvironment.getApplication(), null);
            muxer.setUrl(receiver.url());
            MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 32, 32);
            video.setInteger(MediaFormat.KEY_BIT_RATE, 200000);
            video.setByteBuffer("csd-0", ByteBuffer.wrap(MediaFixtures.annexB(nals.get(0))));
            video.setByteBuffer("csd-1", ByteBuffer.wrap(MediaFixtures.annexB(nals.get(1))));
            MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
            audio.setByteBuffer("csd-0", ByteBuffer.wrap(MediaFixtures.audioSpecificConfig(adts.get(0))));
            assertEquals(100, muxer.addTrack(video));
            assertEquals(101, muxer.addTrack(audio));
            muxer.start();

            // access units as an encoder hands them out: parameter sets only in the format
            long videoUs = 0;
            long audioUs = 0;
            int a = 0;
            for (byte[] nal : nals) {
                int type = nal[0] & 0x1F;
                if (type == 7 || type == 8) continue;
                for (; a < adts.size() && audioUs <= videoUs; a++, audioUs += 1024 * 1000000L / 44100) {
                    byte[] raw = MediaFixtures.slice(adts.get(a), 7, adts.get(a).length);
                    write(muxer, 101, raw, audioUs, 0);
                }
                write(muxer, 100, MediaFixtures.annexB(nal), videoUs, type == 5 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                videoUs += 100000;
            }
            // the last frame is video: once no video waits, everything is sent
            SrsFlvMuxer flv = (SrsFlvMuxer) ILVBMuxer.mMediaMuxer;
            for (int i = 0; i < 100 && flv.getPendingCounter().get() > 0; i++) Thread.sleep(50);
            assertEquals(0, flv.getPendingCounter().get());
            muxer.release();

            assertEquals(Arrays.asList("aac", "h264"), receiver.codecs());
            assertTrue(crashes.toString(), crashes.isEmpty());
        }
    }

    private static void write(LVBMuxer muxer, int track, byte[] data, long ptsUs, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, data.length, ptsUs, flags);
        muxer.writeSampleData(track, ByteBuffer.wrap(data), info);
    }
}
