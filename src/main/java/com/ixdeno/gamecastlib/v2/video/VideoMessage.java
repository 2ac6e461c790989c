/*
 * Event object posted by VideoCodecWrapper on the EventBus. It holds a message kind plus whatever
 * codec data that kind carries, and unset fields stay at null, 0 or false.
 */
package com.ixdeno.gamecastlib.v2.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

public class VideoMessage {
    /**
     * Each kind is a distinct bit, though the wrapper sets exactly one per message.
     * INPUT_AVAILABLE carries the codec and buffer index, and OUTPUT_AVAILABLE adds BufferInfo.
     * CODEC_ERROR carries the codec and exception, and SURFACE_CHANGED the codec and new format.
     * PAUSE_SURFACE, RESUME_SURFACE and VALID_SURFACE carry only the kind.
     */
    public static final int INPUT_AVAILABLE = 1;
    public static final int OUTPUT_AVAILABLE = 2;
    public static final int CODEC_ERROR = 4;
    public static final int SURFACE_CHANGED = 8;
    public static final int PAUSE_SURFACE = 16;
    public static final int RESUME_SURFACE = 32;
    public static final int VALID_SURFACE = 64;

    private int mMessage;
    /**
     * Buffer index from the codec callback, meaningful only with the same codec carried in this
     * message.
     */
    private int mIndex;
    private MediaCodec mMediaCodec;
    private MediaCodec.BufferInfo mBufferInfo;
    private MediaCodec.CodecException mCodecException;
    private MediaFormat mMediaFormat;
    private boolean mIsVideo;

    /**
     * Reflects the wrapper's mode when the message was built, and is false on messages that carry
     * only their kind.
     */
    public boolean isVideo() {
        return mIsVideo;
    }

    public void setVideo(boolean video) {
        mIsVideo = video;
    }

    public int getMessage() {
        return mMessage;
    }

    public void setMessage(int message) {
        mMessage = message;
    }

    public MediaCodec getMediaCodec() {
        return mMediaCodec;
    }

    public void setMediaCodec(MediaCodec mediaCodec) {
        mMediaCodec = mediaCodec;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return mBufferInfo;
    }

    public void setBufferInfo(MediaCodec.BufferInfo bufferInfo) {
        mBufferInfo = bufferInfo;
    }

    public MediaCodec.CodecException getCodecException() {
        return mCodecException;
    }

    public void setCodecException(MediaCodec.CodecException codecException) {
        mCodecException = codecException;
    }

    public MediaFormat getMediaFormat() {
        return mMediaFormat;
    }

    public void setMediaFormat(MediaFormat mediaFormat) {
        mMediaFormat = mediaFormat;
    }
}
