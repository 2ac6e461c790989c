package com.sec.lvb.media;

import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.ByteBuffer;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's MediaCodec plus what a surface-input encoder needs: a persistent input surface,
 * and callbacks that may be set after configure (as VideoCodecWrapper does); each output callback
 * gets a BufferInfo of its own, as a device's codec hands out (Robolectric reuses one per buffer). What the device
 * draws on the surface comes out of the encoder as the access units given to encode().
 */
@Implements(MediaCodec.class)
public class ShadowSurfaceEncoder extends ShadowMediaCodec {
    public static volatile MediaCodec surfaceEncoder;
    /** The SPS and PPS it handed out last, which a device's encoder also puts in its output format. */
    public static volatile byte[] parameterSets;
    private static volatile MediaCodec started;
    private static volatile long startedAt;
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
    protected void native_start() {
        super.native_start();
        startedAt = System.currentTimeMillis();
        started = codec;
    }

    @Override
    @Implementation
    protected void native_setCallback(MediaCodec.Callback callback) {
        super.native_setCallback(callback);
        ReflectionHelpers.setField(ShadowMediaCodec.class, this, "isAsync", callback != null);
    }

    @Implementation
    protected void postEventFromNative(int what, int arg1, int arg2, Object obj) {
        if (obj instanceof MediaCodec.BufferInfo) {
            MediaCodec.BufferInfo info = (MediaCodec.BufferInfo) obj;
            obj = new MediaCodec.BufferInfo();
            ((MediaCodec.BufferInfo) obj).set(info.offset, info.size, info.presentationTimeUs, info.flags);
        }
        reflector(NativeEvents.class, codec).postEventFromNative(what, arg1, arg2, obj);
    }

    @ForType(MediaCodec.class)
    interface NativeEvents {
        @Direct
        void postEventFromNative(int what, int arg1, int arg2, Object obj);
    }

    /**
     * One frame drawn on the encoder's input surface comes out as this access unit; the first
     * comes 300 ms after the encoder started, when the display has drawn. False when the encoder
     * is gone or stays busy.
     */
    public static boolean encode(byte[] accessUnit, int flags) {
        MediaCodec codec = surfaceEncoder;
        if ((accessUnit[4] & 0x1F) == 7) {
            parameterSets = accessUnit;
        }
        for (int i = 0; codec != null && i < 400; i++) {
            try {
                if (codec != started || System.currentTimeMillis() < startedAt + 300) {
                    throw new IllegalStateException("not started");
                }
                ByteBuffer in = codec.getInputBuffer(0);
                in.clear();
                in.put(accessUnit);
                codec.queueInputBuffer(0, 0, accessUnit.length, System.nanoTime() / 1000, flags);
                return true;
            } catch (IllegalStateException busy) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        return false;
    }
}
