package com.sec.lvb.media.segment;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/** One access unit waiting to be packetized: stream 100 video, 101 audio. */
public class FrameData {
    public ByteBuffer data;
    public long pts;
    public int streamId;
    public int flags;
    public float[] transform;

    public boolean isKeyFrame() {
        return (flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
    }
}
