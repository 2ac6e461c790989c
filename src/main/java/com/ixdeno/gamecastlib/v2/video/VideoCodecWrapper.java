/*
 * Drives one MediaCodec encoder that switches between two persistent input surfaces, one for
 * recorded video and one for the pause screen. Codec events are reported as VideoMessage objects
 * on a Guava EventBus. getVideoSurface and getPauseSurface each reset and reconfigure the codec,
 * install the matching callback and attach a new surface, so start() must follow each switch.
 * mIsVideo, set under mLock, records the active mode. Each callback forwards output buffers only
 * while its own mode is active.
 */
package com.ixdeno.gamecastlib.v2.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.google.common.eventbus.EventBus;

public class VideoCodecWrapper {

    private static final String TAG = "VideoCodecWrapper";
    private MediaCodec mMediaCodec;
    private MediaFormat mMediaFormat;
    private EventBus mEventBus;

    private VideoCodecCallback mVideoCodecCallback;
    private PauseCodecCallback mPauseCodecCallback;

    /**
     * True while the video surface is active; copied into most messages so subscribers can tell
     * which mode produced them.
     */
    private boolean mIsVideo;
    /**
     * Set by the first onOutputFormatChanged and never cleared, so only the first format change in
     * the object's life reports SURFACE_CHANGED.
     */
    private boolean mIsRunning;

    /**
     * Serialises surface switches, release() and output forwarding, so an output buffer is never
     * posted under a mode that a concurrent switch is replacing.
     */
    private Object mLock;

    private Surface mPauseSurface;
    private Surface mVideoSurface;

    public VideoCodecWrapper(MediaCodec mediaCodec, MediaFormat mediaFormat, EventBus eventBus) {
        mMediaCodec = mediaCodec;
        mEventBus = eventBus;
        mMediaFormat = mediaFormat;
        mIsVideo = false;
        mIsRunning = false;

        mVideoCodecCallback = new VideoCodecCallback();
        mPauseCodecCallback = new PauseCodecCallback();
        mLock = new Object();
    }

    public MediaCodec getMediaCodec() {
        return mMediaCodec;
    }

    /**
     * Installed with the video surface; it differs from PauseCodecCallback only in forwarding
     * output while mIsVideo is true.
     */
    private class VideoCodecCallback extends MediaCodec.Callback {
        @Override
        public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
            VideoMessage videoMessage = new VideoMessage();
            videoMessage.setMessage(VideoMessage.INPUT_AVAILABLE);
            videoMessage.setMediaCodec(mediaCodec);
            videoMessage.setIndex(i);
            videoMessage.setVideo(mIsVideo);
            mEventBus.post(videoMessage);
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
            // Reading mIsVideo under mLock keeps the check and the post together, so a switch in
            // getPauseSurface cannot land between them.
            synchronized (mLock) {
                if (mIsVideo) {
                    VideoMessage videoMessage = new VideoMessage();
                    videoMessage.setMessage(VideoMessage.OUTPUT_AVAILABLE);
                    videoMessage.setMediaCodec(mediaCodec);
                    videoMessage.setIndex(i);
                    videoMessage.setBufferInfo(bufferInfo);
                    videoMessage.setVideo(mIsVideo);
                    mEventBus.post(videoMessage);
                }
            }
        }

        @Override
        public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
            Log.e(TAG, "Error occured during processing codec", e);

            VideoMessage videoMessage = new VideoMessage();
            videoMessage.setMessage(VideoMessage.CODEC_ERROR);
            videoMessage.setMediaCodec(mediaCodec);
            videoMessage.setCodecException(e);
            videoMessage.setVideo(mIsVideo);
            mEventBus.post(videoMessage);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
            // The first format change sends SURFACE_CHANGED carrying the codec, its format and the
            // mode. Each later one sends a bare VALID_SURFACE with none of these.
            if (!mIsRunning) {
                mIsRunning = true;
                VideoMessage videoMessage = new VideoMessage();
                videoMessage.setMessage(VideoMessage.SURFACE_CHANGED);
                videoMessage.setMediaCodec(mediaCodec);
                videoMessage.setMediaFormat(mediaFormat);
                videoMessage.setVideo(mIsVideo);
                mEventBus.post(videoMessage);
            } else {
                VideoMessage videoMessage = new VideoMessage();
                videoMessage.setMessage(VideoMessage.VALID_SURFACE);
                mEventBus.post(videoMessage);
            }
        }
    }

    /**
     * Installed with the pause surface; output is forwarded only while mIsVideo is false.
     */
    private class PauseCodecCallback extends MediaCodec.Callback {
        @Override
        public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
            VideoMessage videoMessage = new VideoMessage();
            videoMessage.setMessage(VideoMessage.INPUT_AVAILABLE);
            videoMessage.setMediaCodec(mediaCodec);
            videoMessage.setIndex(i);
            videoMessage.setVideo(mIsVideo);
            mEventBus.post(videoMessage);
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
            synchronized (mLock) {
                if (!mIsVideo) {
                    VideoMessage videoMessage = new VideoMessage();
                    videoMessage.setMessage(VideoMessage.OUTPUT_AVAILABLE);
                    videoMessage.setMediaCodec(mediaCodec);
                    videoMessage.setIndex(i);
                    videoMessage.setBufferInfo(bufferInfo);
                    videoMessage.setVideo(mIsVideo);
                    mEventBus.post(videoMessage);
                }
            }
        }

        @Override
        public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
            Log.e(TAG, "Error occured during processing codec", e);

            VideoMessage videoMessage = new VideoMessage();
            videoMessage.setMessage(VideoMessage.CODEC_ERROR);
            videoMessage.setMediaCodec(mediaCodec);
            videoMessage.setCodecException(e);
            videoMessage.setVideo(mIsVideo);
            mEventBus.post(videoMessage);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
            if (!mIsRunning) {
                mIsRunning = true;
                VideoMessage videoMessage = new VideoMessage();
                videoMessage.setMessage(VideoMessage.SURFACE_CHANGED);
                videoMessage.setMediaCodec(mediaCodec);
                videoMessage.setMediaFormat(mediaFormat);
                videoMessage.setVideo(mIsVideo);
                mEventBus.post(videoMessage);
            } else {
                VideoMessage videoMessage = new VideoMessage();
                videoMessage.setMessage(VideoMessage.VALID_SURFACE);
                mEventBus.post(videoMessage);
            }
        }
    }

    /**
     * Valid only after a surface getter has configured the codec, because each switch leaves it
     * configured but not started.
     */
    public void start() {
        Log.d(TAG, "Started Codec!");
        mMediaCodec.start();
    }

    public void stop() {
        Log.d(TAG, "Stopped Codec!");
        mMediaCodec.stop();
    }

    /**
     * The codec is released first, and the surfaces are then released under mLock so no switch
     * runs alongside. Later calls reach a released codec.
     */
    public void release() {
        Log.d(TAG, "Released Codec!");
        mMediaCodec.release();
        synchronized (mLock) {
            if (mVideoSurface != null) {
                mVideoSurface.release();
                mVideoSurface = null;
            }
            if (mPauseSurface != null) {
                mPauseSurface.release();
                mPauseSurface = null;
            }
        }
    }

    public Surface getVideoSurface() {
        synchronized (mLock) {
            mIsVideo = true;
            // Leaving pause mode posts RESUME_SURFACE before the old pause surface is released.
            if (mPauseSurface != null) {
                VideoMessage videoMessage = new VideoMessage();
                videoMessage.setMessage(VideoMessage.RESUME_SURFACE);
                mEventBus.post(videoMessage);
                mPauseSurface.release();
                mPauseSurface = null;
            }

            // reset returns the codec to the uninitialized state that configure requires, and
            // setInputSurface has to come between configure and start.
            mMediaCodec.reset();
            mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.setCallback(mVideoCodecCallback);
            // A fresh surface is made on every switch, and the one returned earlier is released on
            // the next switch, so callers must stop using it.
            mVideoSurface = MediaCodec.createPersistentInputSurface();
            mMediaCodec.setInputSurface(mVideoSurface);
        }

        return mVideoSurface;
    }

    public Surface getPauseSurface() {
        synchronized (mLock) {
            Log.d(TAG, "Acquiring pause surface");
            mIsVideo = false;
            // Leaving video mode posts PAUSE_SURFACE before the old video surface is released.
            if (mVideoSurface != null) {
                VideoMessage videoMessage = new VideoMessage();
                videoMessage.setMessage(VideoMessage.PAUSE_SURFACE);
                mEventBus.post(videoMessage);
                mVideoSurface.release();
                mVideoSurface = null;
            }

            mMediaCodec.reset();
            mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.setCallback(mPauseCodecCallback);
            mPauseSurface = MediaCodec.createPersistentInputSurface();
            mMediaCodec.setInputSurface(mPauseSurface);
        }

        return mPauseSurface;
    }
}
