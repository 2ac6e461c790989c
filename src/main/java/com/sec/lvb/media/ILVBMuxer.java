package com.sec.lvb.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * A muxer backend behind LVBMuxer. Info codes sent to the listener: 910 no network, 911 poor
 * network (extra: measured bit/s), 1100 new video bitrate (extra: bit/s).
 */
public abstract class ILVBMuxer {
    /** The backend of the LVBMuxer built last. */
    public static ILVBMuxer mMediaMuxer;

    protected LVBMuxer.OnInfoListener mOnInfoListener;

    public void setOnInfoListener(LVBMuxer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /** Returns 100 for the video track and 101 for the audio track. */
    public abstract int addTrack(MediaFormat format);

    public abstract void setUrl(String url);

    public abstract void start();

    public abstract void start(int segmentDuration);

    public abstract void stop();

    public abstract void release();

    public abstract void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo);

    public abstract void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo, float[] transform);
}
