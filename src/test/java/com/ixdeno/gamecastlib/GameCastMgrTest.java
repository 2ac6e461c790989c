package com.ixdeno.gamecastlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.view.Surface;

import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionData;
import com.sec.lvb.media.LVBMuxer;
import com.sec.lvb.media.MediaFixtures;
import com.sec.lvb.media.rtmp.state.RtmpState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameCastMgrTest.ShadowSurfaceEncoder.class)
public class GameCastMgrTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric's MediaCodec plus what a surface-input encoder needs: a persistent input surface,
     * and callbacks that may be set after configure (as VideoCodecWrapper does).
     */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceEncoder extends ShadowMediaCodec {
        static volatile MediaCodec surfaceEncoder;
        @RealObject
        private MediaCodec codec;

        @Implementation
        protected static Surface native_createPersistentInputSurface() {
            Class<? extends Surface> persistent = ReflectionHelpers.loadClass(
                    MediaCodec.class.getClassLoader(), "android.media.MediaCodec$PersistentSurface").asSubclass(Surface.class);
            return ReflectionHelpers.callConstructor(persistent);
        }

        @Implementation
        protected void native_setInputSurface(Surface surface) {
            surfaceEncoder = codec;
        }

        @Override
        @Implementation
        protected void native_setCallback(MediaCodec.Callback callback) {
            super.native_setCallback(callback);
            ReflectionHelpers.setField(ShadowMediaCodec.class, this, "isAsync", callback != null);
        }
    }

    private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
    private Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        ShadowMediaCodec.clearCodecs();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsScreenAndMicIntoTheStreamAndStops() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone gives silence in real time; the encoder turns each read into a frame
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                sleep(size * 1000L / 88200);
                return size;
            }
        });
        List<byte[]> adts = MediaFixtures.adtsFrames();
        AtomicInteger frame = new AtomicInteger();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            byte[] f = adts.get(frame.getAndIncrement() % adts.size());
            out.put(f, 7, f.length - 7);
        }));

        try (MediaFixtures.Receiver receiver = new MediaFixtures.Receiver(tmp.getRoot())) {
            ICallback.GCMetadata meta = new ICallback.GCMetadata();
            meta.recMic = true;
            meta.screenSize = "320x240";
            meta.bitrate = 500000;
            meta.displayFrameRate = 10;
            meta.mURL = receiver.url();
            List<Integer> results = Collections.synchronizedList(new ArrayList<>());
            CountDownLatch done = new CountDownLatch(1);
            ICallback callback = new ICallback() {
                @Override
                public void executeOnSuccess(GCMetadata m) {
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
            GameCastMgr.getInstance().startRecord(app, meta, callback, null, projectionConsent());

            // the screen: once the stream is published, frames come out of the surface encoder
            for (int i = 0; i < 100 && !(RtmpState.publishPermitted && LVBMuxer.mVideoFormat != null); i++) sleep(50);
            assertTrue("published", RtmpState.publishPermitted);
            sleep(300);
            List<byte[]> nals = MediaFixtures.nalUnits();
            // Robolectric's encoder format has no real SPS/PPS: the muxer takes them from the
            // first buffer, and later key frames come without them, as from a device encoder.
            encode(MediaFixtures.annexB(nals.get(0), nals.get(1)), 0);
            for (byte[] nal : nals) {
                int type = nal[0] & 0x1F;
                if (type == 7 || type == 8) continue;
                sleep(100);
                encode(MediaFixtures.annexB(nal), type == 5 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            }
            sleep(300);

            GameCastMgr.getInstance().stopRecord();
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals(Arrays.asList(0), results);
            assertFalse(GameCastMgr.isRecording());
            assertEquals(Arrays.asList("aac", "h264"), receiver.codecs());
            assertTrue(crashes.toString(), crashes.isEmpty());
        }
    }

    /** Consent as the system hands it out: a projection token in the result intent. */
    private static MediaProjectionData projectionConsent() {
        Binder binder = new Binder();
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return binder;
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    return null;
                });
        binder.attachInterface(token, "android.media.projection.IMediaProjection");
        Intent data = new Intent();
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new MediaProjectionData(data, Activity.RESULT_OK);
    }

    /** One frame drawn on the encoder's input surface comes out as this access unit. */
    private static void encode(byte[] accessUnit, int flags) {
        MediaCodec codec = ShadowSurfaceEncoder.surfaceEncoder;
        while (true) {
            ByteBuffer in = codec.getInputBuffer(0);
            in.clear();
            in.put(accessUnit);
            try {
                codec.queueInputBuffer(0, 0, accessUnit.length, System.nanoTime() / 1000, flags);
                return;
            } catch (IllegalStateException busy) {
                sleep(5);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
