/*
 * Captures the screen through a MediaProjection virtual display into an H.264 surface encoder,
 * pairs it with an optional audio recorder, and sends the encoded samples to an LVBMuxer stream
 * and, optionally, to a local MP4 MediaMuxer. Setters configure size, bitrate, frame rate, URL,
 * output file and audio option, and then start runs init, which builds video, audio, muxers, the
 * muxer listener and the phone-state receiver in that order before recording begins. Encoder
 * events arrive as VideoMessage posts on a Guava EventBus and are routed to videoCodecCallback.
 * Each encoded sample is copied into a CircularBuffer and written to the muxers on a dedicated
 * writer thread. pause, resume and stop swap or tear down the projection, displays, codec and
 * muxers.
 */
package com.ixdeno.gamecastlib.v2;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.ixdeno.gamecastlib.CircularBuffer;
import com.ixdeno.gamecastlib.GameCastDefine;
import com.ixdeno.gamecastlib.GameCastError;
import com.ixdeno.gamecastlib.GameCastUtil;
import com.ixdeno.gamecastlib.ICallback;
import com.ixdeno.gamecastlib.logger.SLog;
import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionData;
import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionGetter;
import com.ixdeno.gamecastlib.v2.audio.IAudioRecorder;
import com.ixdeno.gamecastlib.v2.audio.IntegrateAudioRecorder;
import com.ixdeno.gamecastlib.v2.audio.MicAudioRecorder;
import com.ixdeno.gamecastlib.v2.audio.SystemAudioRecorder;
import com.ixdeno.gamecastlib.v2.exception.GameCastException;
import com.ixdeno.gamecastlib.v2.video.PauseTextAnimator;
import com.ixdeno.gamecastlib.v2.video.VideoCodecWrapper;
import com.ixdeno.gamecastlib.v2.video.VideoMessage;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.media.LVBMuxer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.SamsungDevice;

/**
 * Handles both the audio and video recording of the GameCast Library as it writes the content into a local
 * file, and streams it through an LVBMuxer
 */
@TargetApi(21)
public class GameCastRecorder {
    /**
     * Path of a temporary MP4 on external storage, which stopMuxing deletes if it exists.
     */
    public final static String FILE_PATH_MP4_DUMMY = Environment.getExternalStorageDirectory() + "/GameCastDummy_VirtualDisplay.mp4";
    private static final String TAG = "GameLive-GameCastRecorder";
    /**
     * Runs the write tasks posted by writeSampleData one at a time, in posting order, on the
     * thread created in the Context constructor.
     */
    private Handler mWriterHandler;
    private HandlerThread mHandlerThread;

    private EventBus mEventBus;
    private int mAudioOption;
    private int mWidth;
    private int mHeight;
    
    private Context mContext;
    
    /**
     * Volatile so isRecording reads the latest value from other threads; it is set only after
     * start finishes and cleared in stop.
     */
    private volatile boolean mIsRecording;
    private VideoCodecWrapper mVideoCodecWrapper;
    private IAudioRecorder mAudioRecorder;

    private LVBMuxer mLVBMuxer;
    private MediaMuxer mMediaMuxer_LocalFileSaver;
    private MediaMuxer mMediaMuxer_Streamer;
    
    /**
     * Becomes true at the first sync frame written after the local muxer has started, so the MP4
     * never begins with a frame that depends on earlier frames.
     */
    private volatile boolean mShouldStartVideoRecordLocalFile = false;

    private AudioManager   mAudioManager;
    private PauseTextAnimator mTextAnimator;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private VirtualDisplay mVirtualDisplayScreenShot;

    /**
     * Both indexes are reset to -1 by initEnvironment, and -1 means the track has not been added
     * yet; muxerStart and startLocalFileSaving test for it.
     */
    private int    mVideoTrackIndex_Streamer;
    private int    mVideoTrackIndex_LocalFileSaver;

    /**
     * Volatile because the codec callback and the writer thread read these flags while muxerStart
     * or startLocalFileSaving set them.
     */
    private volatile boolean  mMuxerStarted_Streamer;
    private volatile boolean  mMuxerStarted_LocalFileSaver;

    private String mOutputFileName;
    private String mURL = null;
    private String mPackageName = null;

    private int    mVideoSource;
    private int    mVideoBitrate;
    private int    mVideoFrameRate;

    private boolean   mIsMute      = false;

    /**
     * Gain factors exposed to the audio recorders through getters; the media gain is 8 while a
     * headset or Bluetooth A2DP output is active and 4 otherwise.
     */
    private final int    amplificationMIC = 10;
    private int    amplificationMedia       = 4;

    /**
     * Holds copies of the encoded video samples between the codec callback and the writer thread;
     * stop sets it to null.
     */
    private CircularBuffer mCircularBuffer;
    /**
     * Starts true and turns false permanently the first time CircularBuffer.increaseSize reports
     * it cannot grow, after which a full buffer makes writeSampleData block instead.
     */
    private boolean        mCanIncreaseBuffer;

    private final static String MIME_TYPE        = "video/avc"; // H.264 Advanced Video Coding
    /**
     * A fair lock, so EventBus messages reach videoCodecCallback one at a time and in arrival
     * order.
     */
    private final Lock mMutex = new ReentrantLock(true);
    private MediaProjectionData mData = null;
    private ICallback.GCMetadata mGCMetadata;
    private ICallback mCallback;

    private ILVBManager mILVBManager;

    /**
     * Together with mFirstTimeUS, this makes stored timestamps relative to the first video sample
     * seen by writeSampleData.
     */
    private boolean mIsFirst =  true;    // Flag to record first frame
    private long mFirstTimeUS = 0;  // Time of first recorded frame
    private ImageReader mImageReader;
    private TelephonyManagerReceiver mTelephonyManagerReceiver;
    private LVBMuxerListener mLVBMuxerListener;
    /**
     * Held by stop for the whole teardown sequence.
     */
    public final Object lock = new Object();
    /**
     * Guards add and removeTail on the circular buffer, and is the monitor a full buffer waits on
     * until the writer thread frees a slot.
     */
    public final Object mCircularBufferFence = new Object();
    /**
     * Guards the buffer's size change and the writer's getTailChunk, so a chunk is never read
     * while the buffer is being resized.
     */
    public final Object mCircularBufferChangeSizeFence = new Object();

    private boolean mIsSytemAudioRecording = false;
    /**
     * Makes the local-file start decision and the writes to both muxers one atomic step.
     */
    public final Object mMuxerWriteFence = new Object();
    private ReentrantLock mReentrantLock;
    private AtomicBoolean mValidSurface; // Whether codec messages are forwarded to the callback
    /**
     * Never attached to the codec directly; notifyMessage calls these methods with the codec,
     * index and buffer info carried by each VideoMessage.
     */
    private MediaCodec.Callback videoCodecCallback = new MediaCodec.Callback(){
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
            }

            @Override
            public synchronized void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                ByteBuffer outputBuffer;
                try {
                    // If the buffer cannot be fetched, it is released without rendering so the
                    // codec does not run out of output buffers.
                    outputBuffer = codec.getOutputBuffer(index);
                } catch (Exception e) {
                    SLog.e(TAG, "" + e);
                    try {
                        codec.releaseOutputBuffer(index, false);
                    } catch (Exception e2) {
                        SLog.e(TAG, "" + e2);
                    }
                    return;
                }

                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    info.size = 0;
                }

                if (info.size != 0) {
                    // Samples are dropped until the streaming muxer has started, so the local file
                    // also receives data only once the streamer is running.
                    if (!mMuxerStarted_Streamer) {
                        try {
                            codec.releaseOutputBuffer(index, false);
                        } catch (Exception e) {
                            SLog.e(TAG, "" + e);
                        }

                        return;
                    }

                    // Replaces the encoder's timestamp with the monotonic clock in microseconds,
                    // for example 5,000,000,000 ns becomes 5,000,000 µs; writeSampleData later
                    // subtracts the first one.
                    info.presentationTimeUs = System.nanoTime() / 1000l;

                    writeSampleData(codec, mVideoTrackIndex_Streamer, mVideoTrackIndex_LocalFileSaver, index, outputBuffer, info);
                }else{
                    // Codec-config and empty buffers carry no sample and only need to be returned
                    // to the codec.
                    try {
                        codec.releaseOutputBuffer(index, false);
                    } catch (Exception e) {
                        SLog.e(TAG, "" + e);
                        return;
                    }
                }

                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    SLog.i(TAG, "BUFFER_FLAG_END_OF_STREAM");
                }

            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                SLog.e(TAG, "[video] onError" + e);
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                // Unless the device check passes, the frame-rate key in the track format is
                // overwritten with 60 before the format is given to the muxers.
                if (!SamsungDevice.isSamsungDevice()) {
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, 60);
                }

                boolean addTracks = false;

                // A failed addTrack is only logged, and the track index keeps its -1 value, so
                // muxerStart will not start that muxer.
                if (mLVBMuxer != null) {
                    try {
                        mVideoTrackIndex_Streamer = mLVBMuxer.addTrack(format);
                        addTracks = true;
                    } catch (Exception e) {
                        SLog.e(TAG, "[video] mLVBMuxer onOutputFormatChanged Exception " + e);
                    }
                }

                if (mMediaMuxer_LocalFileSaver != null) {
                    try {
                        mVideoTrackIndex_LocalFileSaver = mMediaMuxer_LocalFileSaver.addTrack(format);
                        addTracks = true;
                    } catch (Exception e) {
                        SLog.e(TAG, "[video] mMediaMuxer_LocalFileSaver onOutputFormatChanged Exception " + e);
                        e.printStackTrace();
                    }
                }

                // muxerStart is called once at least one muxer accepted the track; it decides by
                // itself whether every required track is present.
                if(addTracks) {
                    muxerStart();
                }

                SLog.i(TAG, "[video] onOutputFormatChanged mVideoTrackIndex_Streamer=" + mVideoTrackIndex_Streamer
                        + ", mVideoTrackIndex_LocalFileSaver=" + mVideoTrackIndex_LocalFileSaver);
            }
        };

    /**
     * Leaves the context, event bus, lock and writer thread unset, so only the Context constructor
     * prepares an instance for start.
     */
    public GameCastRecorder() {
    }

    /**
     * Sets up the state that lives for the whole recorder: audio service, event bus, surface flag
     * and writer thread. Per-session objects are built later in init.
     */
    public GameCastRecorder(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mCanIncreaseBuffer = true;
        mEventBus = new EventBus("GameCast");
        mReentrantLock = new ReentrantLock();
        mValidSurface = new AtomicBoolean(true);
        // Started right away so mWriterHandler has a looper; stopMuxing quits it.
        mHandlerThread = new HandlerThread("gamelive-muxerwriter-video");
        mHandlerThread.start();
        mWriterHandler = new Handler(mHandlerThread.getLooper());
    }

    public int getAudioOption(){
        return mAudioOption;
    }

    @Subscribe
    public void notifyMessage(VideoMessage msg){
        try{
            mMutex.lock();
            if(!mValidSurface.get() && msg.getMessage() == VideoMessage.VALID_SURFACE){
                mValidSurface.set(true);
            }
            switch (msg.getMessage()){
                case VideoMessage.VALID_SURFACE:
                    mValidSurface.set(true);
                    break;
                // Both PAUSE_SURFACE and RESUME_SURFACE clear the flag; only VALID_SURFACE sets it
                // again, and until then codec messages are ignored.
                case VideoMessage.PAUSE_SURFACE:
                    mValidSurface.set(false);
                    break;
                case VideoMessage.RESUME_SURFACE:
                    mValidSurface.set(false);
                    break;
                case VideoMessage.INPUT_AVAILABLE:
                    if(mValidSurface.get()) videoCodecCallback.onInputBufferAvailable(msg.getMediaCodec(), msg.getIndex());
                    break;
                case VideoMessage.OUTPUT_AVAILABLE:
                    if(mValidSurface.get()) videoCodecCallback.onOutputBufferAvailable(msg.getMediaCodec(), msg.getIndex(), msg.getBufferInfo());
                    break;
                case VideoMessage.CODEC_ERROR:
                    if(mValidSurface.get()) videoCodecCallback.onError(msg.getMediaCodec(), msg.getCodecException());
                    break;
                case VideoMessage.SURFACE_CHANGED:
                    if(mValidSurface.get()) videoCodecCallback.onOutputFormatChanged(msg.getMediaCodec(), msg.getMediaFormat());
                    break;
                default:
                    break;
            }
        }finally {
            mMutex.unlock();
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The order is required: initVirtualDisplay uses the codec surface from initVideo, initMuxer
     * hands muxers to the recorder made in initAudio, and initMuxerCallback needs both the codec
     * wrapper and the LVBMuxer.
     */
    private void init() {
        initEnvironment();
        initVideo();
        initAudio();
        initMuxer();
        initMuxerCallback();
        initReceiver();
    }

    /**
     * Any receiver from an earlier init is unregistered first, so repeated starts never leave two
     * receivers registered.
     */
    private void initReceiver() {
        // Receiver to stop audio recording if a phone call is received
        IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        if (mTelephonyManagerReceiver != null) {
            getContext().unregisterReceiver(mTelephonyManagerReceiver);
        }
        mTelephonyManagerReceiver = new TelephonyManagerReceiver();
        getContext().registerReceiver(mTelephonyManagerReceiver, intentFilter);
    }

    class TelephonyManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if(TelephonyManager.EXTRA_STATE_RINGING.equals(state)){
                    // INCOMING CALL
                    resetAudio(false);
                }
                if(TelephonyManager.EXTRA_STATE_IDLE.equals(state)){
                    // IDLE
                    resetAudio(!mIsMute);
                }
                if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)){
                    // CALL IN PROGRESS
                    resetAudio(false);
                }

            }

        }
    }
    /**
     * Only a streaming session has an LVBMuxer. Its status 910 is reported to the app as a
     * NO_NETWORK error through executeOnSuccess with the metadata, and 911 as INFO_POOR_NETWORK
     * with the extra value.
     */
    private void initMuxerCallback() {
        if (mLVBMuxer != null ) {
            mLVBMuxerListener = new LVBMuxerListener(mVideoCodecWrapper.getMediaCodec());
            mLVBMuxerListener.setCallback(new LVBMuxerListener.Callback() {
                @Override
                public void notifyStatus(int what, int extra) {
                    if (what == 910) {
                        mGCMetadata.errCode = GameCastError.NO_NETWORK;
                        if(mCallback != null) mCallback.executeOnSuccess(mGCMetadata);
                    } else if (what == 911) {
                        if (mCallback != null) {
                            mCallback.executeOnInfo(GameCastError.INFO_POOR_NETWORK, extra);
                        }
                    }

                }
            });
            mLVBMuxer.setOnInfoListener(mLVBMuxerListener);
        }
    }

    // Video Encoder is configured using Surface as INPUT option !
    private void startRecording() {
        // With audio enabled, only the audio recorder is started here, and the video codec is
        // started from muxerStart; without audio, the codec starts at once.
        if (mAudioOption != GameCastDefine.AudioOption.NONE) {
            mAudioRecorder.start();
        } else {
            mVideoCodecWrapper.start();
        }
    }

    // Prepare all Audio Recorders, implementations of different types of recording for streaming audio: Mic, InApp and Integrated
    private void initAudio() {
        // Picks the recorder class for the audio option; for NONE no case matches, so
        // mAudioRecorder keeps its earlier value, which is null on a first start.
        SLog.d(TAG, "GameCastRecorder initAudio (0=None, 1=Mic, 2=InApp, 3=Integrated) : maudioOption=" + mAudioOption + " mute=" + mIsMute);
        switch (mAudioOption) {
            case GameCastDefine.AudioOption.PURE_MIC:
                mAudioRecorder = new MicAudioRecorder(GameCastRecorder.this);
                break;
            case GameCastDefine.AudioOption.IN_APP_SOUND:
                mAudioRecorder = new SystemAudioRecorder(GameCastRecorder.this);
                break;
            case GameCastDefine.AudioOption.INTEGRATE:
                mAudioRecorder = new IntegrateAudioRecorder(GameCastRecorder.this);
                break;
        }

        if (mAudioOption != GameCastDefine.AudioOption.NONE) {
            mAudioRecorder.initAudio();
        }

        // The active state follows the mute setting, so a muted session still builds its recorder
        // but keeps it inactive.
        if (mAudioRecorder != null) {
            mAudioRecorder.setActive(!mIsMute);
        }
    }

    private void initVideo() {
        initVideoCodec();
        initVirtualDisplay();
    }
    
    private void initEnvironment() {
        // Track indexes and start flags are reset here, so each start begins with no tracks and
        // stopped muxers.
        mVideoTrackIndex_Streamer = -1;
        mVideoTrackIndex_LocalFileSaver = -1;
        mMuxerStarted_Streamer = false;
        mMuxerStarted_LocalFileSaver = false;
        if(mAudioManager == null) return;
        // Picks the higher media gain while a headset or A2DP output is on; the state is read once
        // per init, not tracked afterwards.
        if(mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn()){
            activePlugInRecording();
        }else{
            deactivePlugInRecording();
        }

    }

    public boolean isMuxerStarted_Streamer() {
        return mMuxerStarted_Streamer;
    }

    public boolean isMuxerStarted_LocalFileSaver() {
        return mMuxerStarted_LocalFileSaver;
    }

    public boolean shouldStartRecordLocalFile() {
        return mShouldStartVideoRecordLocalFile;
    }

    /**
     * Starts the LVBMuxer once every track it needs is added: video only, or audio plus video when
     * audio is enabled. The started flag makes further calls do nothing, and synchronized keeps
     * two callers from starting it twice.
     */
    public synchronized void muxerStart() {

        SLog.d(TAG, "muxerStart mAudioOption=" + mAudioOption + ", getAudioTrackIndex_Streamer="
                + (mAudioRecorder != null ? mAudioRecorder.getAudioTrackIndex_Streamer() : -1)
                + ", mVideoTrackIndex_Streamer=" + mVideoTrackIndex_Streamer
                + ", mVideoTrackIndex_LocalFileSaver=" + mVideoTrackIndex_LocalFileSaver
                + ", mMuxerStarted_Streamer=" + mMuxerStarted_Streamer
                + ", mMediaMuxer_LocalFileSaver=" + mMediaMuxer_LocalFileSaver
                + ", getAudioTrackIndex_LocalFileSaver=" + (mAudioRecorder != null ? mAudioRecorder.getAudioTrackIndex_LocalFileSaver() : -1)
                + ", mMuxerStarted_LocalFileSaver=" + mMuxerStarted_LocalFileSaver);

        // While the streamer video track is still -1 with audio enabled, the video codec has not
        // been started yet, so it is started here.
        if (mAudioOption!=GameCastDefine.AudioOption.NONE && mVideoTrackIndex_Streamer == -1) {
            mVideoCodecWrapper.start();
        }

        if (mAudioOption != GameCastDefine.AudioOption.NONE) {
            if (mAudioRecorder.getAudioTrackIndex_Streamer() != -1 && mVideoTrackIndex_Streamer != -1 && !mMuxerStarted_Streamer) {
                // With audio, the streamer starts only when both the audio track index and the
                // video track index are not -1.
                mLVBMuxer.start();
                SLog.d(TAG, "muxer_Streamer start");
                mMuxerStarted_Streamer = true;
            }

        } else {
            if (mVideoTrackIndex_Streamer != -1 && !mMuxerStarted_Streamer) {
                mLVBMuxer.start();
                SLog.d(TAG, "muxer_Streamer start");
                mMuxerStarted_Streamer = true;
            }
        }
    }

    /**
     * Does for the local MP4 muxer what muxerStart does for the streamer, with the same track
     * rules. It is not called from this class, and samples reach the file only after it succeeds.
     */
    public synchronized void startLocalFileSaving() {
        if (mAudioOption != GameCastDefine.AudioOption.NONE) {
            if (mMediaMuxer_LocalFileSaver != null && mAudioRecorder.getAudioTrackIndex_LocalFileSaver() != -1 && mVideoTrackIndex_LocalFileSaver != -1 && !mMuxerStarted_LocalFileSaver) {
                mMediaMuxer_LocalFileSaver.start();
                mMuxerStarted_LocalFileSaver = true;

                SLog.d(TAG, "muxer_LocalFileSaver start");
            }
        } else {
            if (mMediaMuxer_LocalFileSaver != null && mVideoTrackIndex_LocalFileSaver != -1 && !mMuxerStarted_LocalFileSaver) {
                mMediaMuxer_LocalFileSaver.start();

                mMuxerStarted_LocalFileSaver = true;

                SLog.d(TAG, "muxer_LocalFileSaver start");
            }
        }
    }

    /**
     * Errors while stopping, including the null recorder of an audio-less session, are logged and
     * do not stop the rest of the teardown.
     */
    public void stopAudioRecording() {
        try {
            mAudioRecorder.stop();
        } catch (Exception e) {
            SLog.e(TAG, "" + e);
        }
    }


    /**
     * The callback and manager must be stored before init, since initMuxer gives the manager to
     * LVBMuxer and the muxer listener reports through the callback.
     */
    public void start(ICallback callback,ILVBManager ilvbManager) {
        this.mCallback      = callback;
        this.mILVBManager   = ilvbManager;
        init();
        startRecording();
        mIsRecording = true;
    }

    /**
     * Releases the screen capture and projection, then has PauseTextAnimator draw "Be Right Back"
     * at 24 on the codec's pause surface, so the stream continues with a placeholder picture.
     */
    public void pause() {
        SLog.d(TAG, "Pause invoked!");
        mVirtualDisplay.setSurface(null);
        mVirtualDisplay.release();
        if (mVirtualDisplayScreenShot != null) {
            mVirtualDisplayScreenShot.release();
            mVirtualDisplayScreenShot = null;
        }
        // Stopping the projection means resume must get a new one through MediaProjectionGetter
        // with the saved mData.
        mMediaProjection.stop();

        Rect rect = new Rect();
        rect.set(0, 0, mWidth, mHeight);
        mTextAnimator = new PauseTextAnimator(rect, mVideoCodecWrapper.getPauseSurface());
        mTextAnimator.setFontSize(24f);
        mTextAnimator.setTextToAnimate("Be Right Back");
        mTextAnimator.start();
        mVideoCodecWrapper.start();
    }

    /**
     * Stops the placeholder animation before initVirtualDisplay points a new projection at the
     * codec's video surface, then starts the codec again.
     */
    public void resume() {
        SLog.d(TAG, "Resume Invoked!");
        if (mTextAnimator != null) {
            mTextAnimator.stop();
            mTextAnimator = null;
        }
        initVirtualDisplay();
        mVideoCodecWrapper.start();
    }
    /**
     * Tears down video, then audio, then muxers, under lock. The circular buffer is set to null
     * afterwards, so any write task still queued finds null and returns.
     */
    public void stop() {
        synchronized (lock) {
            stopVideoRecording();
            stopAudioRecording();
            stopMuxing();
            mIsRecording = false;
            mCircularBuffer = null;
            if (mTelephonyManagerReceiver != null) {
                getContext().unregisterReceiver(mTelephonyManagerReceiver);
                mTelephonyManagerReceiver = null;
            }

            // Unregistering stops further codec messages from reaching notifyMessage.
            mEventBus.unregister(GameCastRecorder.this);
        }
    }

    /**
     * Stops the video recording, and releases the resources of the VirtualDisplay,
     * MediaProjection and video codec used
     */
    private void stopVideoRecording() {
        stopingVirtualDisplay();
        stopingVideoCodec();
    }

    /**
     * Destroys the resources used to muxes at the end of the recording, so that no memory leaks occur
     */
    private void stopMuxing() {
        // Releases the streaming muxer first, then the local muxer and the writer thread, and
        // deletes the temporary file. An exception at any step is logged and skips the steps after
        // it.
        try {
            mLVBMuxer.release();
            if (mMediaMuxer_LocalFileSaver != null) {
                mMediaMuxer_LocalFileSaver.release();
            }
            if(mHandlerThread != null){
                mHandlerThread.quit();
                mHandlerThread = null;
            }
            deleteLocalTempFile();
        } catch (Exception e) {
            SLog.e(TAG, "" + e);
        }
    }

    /**
     * Deletes the temporary dummy MP4 file if it exists
     */
    private void deleteLocalTempFile() {
        File file = new File(FILE_PATH_MP4_DUMMY);
        if (file.exists() && file.delete()) {
            SLog.d(TAG, " File Delete Successfull");
        }
    }

    /**
     * Destroys the resources used by the VirtualDisplay
     */
    private void stopingVirtualDisplay() {
        // Releases both virtual displays before stopping the projection that owns them, then
        // closes the screenshot reader.
        try {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            if (mVirtualDisplayScreenShot != null) {
                mVirtualDisplayScreenShot.release();
                mVirtualDisplayScreenShot = null;
            }
            mMediaProjection.stop();
            mMediaProjection = null;
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        } catch (Exception e) {
            SLog.e(TAG, "" + e);
        }
    }
    /**
     * Destroys the resources used by the MediaCodec and Muxer
     */
    private void stopingVideoCodec() {
        try {
            // The codec is stopped before it is released, and the muxer listener built from it is
            // released afterwards.
            mVideoCodecWrapper.stop();
            mVideoCodecWrapper.release();
            mLVBMuxerListener.release();
        } catch (Exception e) {
            SLog.e(TAG, "" + e);
        }
    }

    /**
     * Builds the streamer only when a URL is set and the local muxer only when an output file is
     * set. Each muxer that exists is also handed to the audio recorder so it can add its own
     * track.
     */
    private void initMuxer() {
        // Create MediaMuxer to stream content and save recording

        if (mURL != null) {
            // The empty path is passed with the FLV RTMP output format, and the destination comes
            // from setUrl.
            mLVBMuxer = new LVBMuxer("", LVBMuxer.OutputFormat.MUXER_OUTPUT_FLV_RTMP, mContext, mILVBManager);
            mLVBMuxer.setUrl(mURL);
            if (mAudioOption != GameCastDefine.AudioOption.NONE) {
                mAudioRecorder.setLVBMuxer(mLVBMuxer);
            }
            SLog.i(TAG, " initMuxer mLVBMuxer created successfully");

        }

        if (mOutputFileName != null) {
            // Called before MediaMuxer opens the file, which MediaMuxer cannot do when the parent
            // directory is missing.
            GameCastUtil.getInstance().checkParentDirectoryExist(mOutputFileName);

            try {
                mMediaMuxer_LocalFileSaver = new MediaMuxer(mOutputFileName,
                        MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                SLog.i(TAG, " initMuxer mMediaMuxer_LocalFileSaver created successfully");
            } catch (IOException ioe) {
                // A failure here leaves mMediaMuxer_LocalFileSaver null, and the session then
                // streams only.
                SLog.e(TAG, "Error while creating mMediaMuxer_LocalFileSaver " + ioe);
            }

            if (mAudioOption != GameCastDefine.AudioOption.NONE) {
                mAudioRecorder.setMediMuxerLocalFileSaver(mMediaMuxer_LocalFileSaver);
            }

        }
    }

    /**
     * Configures an H.264 encoder fed by an input surface, with the set bitrate and frame rate and
     * a sync frame every second. It wraps the encoder with the event bus and subscribes this
     * recorder to that bus.
     */
    private void initVideoCodec() {

        SLog.d(TAG, "initVideoCodec KEY_BIT_RATE=" + mVideoBitrate
                + " KEY_FRAME_RATE=" + mVideoFrameRate + " w,h="+mWidth + "x" + mHeight);

        MediaCodec videoCodec;

        MediaFormat videoFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, mVideoBitrate);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mVideoFrameRate);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            videoCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mVideoCodecWrapper = new VideoCodecWrapper(videoCodec, videoFormat, mEventBus);
            // The circular buffer is sized from the same video format the encoder uses; the second
            // argument is given as 2 * 1000.
            mCircularBuffer = new CircularBuffer(videoFormat, 2 * 1000);
            // Registration happens only after the wrapper exists, and it is skipped if the encoder
            // cannot be created.
            mEventBus.register(GameCastRecorder.this);
        } catch (IOException ioe) {
            SLog.e(TAG, "" + ioe);
        }
    }

    private void initVirtualDisplay() {
        // Builds two displays from one projection: one at the encoding size and medium density
        // that renders into the encoder surface, and one mirroring the full screen into the
        // ImageReader for getScreenshot.
        mMediaProjection = MediaProjectionGetter.getMediaProjection(mContext, true, mData);

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int density = metrics.densityDpi;

        // The previous reader is closed before a new one replaces it, which matters on resume,
        // where this method runs again.
        if (mImageReader != null) {
            mImageReader.close();
        }
        // RGBA_8888 with at most 2 images, so acquireLatestImage always has a recent frame to
        // take.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);

        // With a null projection no display is created, and the encoder gets no frames from the
        // screen.
        if (mMediaProjection != null) {
            try {
                // === recording ===

                mVirtualDisplay = mMediaProjection.createVirtualDisplay(
                        "GameLive",
                        mWidth, mHeight, DisplayMetrics.DENSITY_MEDIUM,
                        0,
                        mVideoCodecWrapper.getVideoSurface(),
                        null, null);

                // === screenshot ===
                mVirtualDisplayScreenShot = mMediaProjection.createVirtualDisplay(
                        "ScreenShot",
                        metrics.widthPixels, metrics.heightPixels, density,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mImageReader.getSurface(), null, null);

            } catch (Exception e) {
                // Retry with a freshly obtained MediaProjection
                mMediaProjection = MediaProjectionGetter.getMediaProjection(mContext, true, mData);

                // This retry with a new projection is outside any try block, so a second failure
                // reaches the caller of init or resume.
                mVirtualDisplay = mMediaProjection.createVirtualDisplay(
                        "GameLive",
                        mWidth, mHeight, DisplayMetrics.DENSITY_MEDIUM,
                        0,
                        mVideoCodecWrapper.getVideoSurface(),
                        null, null);

                // === screenshot ===
                mVirtualDisplayScreenShot = mMediaProjection.createVirtualDisplay(
                        "ScreenShot",
                        metrics.widthPixels, metrics.heightPixels, density,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mImageReader.getSurface(), null, null);

                SLog.e(TAG, "" + e.getMessage());
            }
        }

        // Set VirtualDisplay to be controlled by specific application
        setControledVirtualDisplay("GameLive");
    }

    /**
     * Only when a package name is set: looks up the uid of the running process with that name and
     * passes it, together with the display name, to SurfaceControl.setUserIdToRecord.
     */
    private void setControledVirtualDisplay(String VDname) {
        // specific application is set
        if (mPackageName != null) {
            // get uid of application
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
            if (appList == null) {
                SLog.e(TAG, "setControledVirtualDisplay, activityManager returned null appList");
                return;
            }
            int myuid = -1;
            // Names are compared ignoring case, and when several processes match, the last one
            // wins; with no match myuid stays -1 and nothing is called.
            for (ActivityManager.RunningAppProcessInfo mAppInfo : appList) {
                if (mAppInfo.processName.compareToIgnoreCase(mPackageName) == 0) {
                    myuid = mAppInfo.uid;
                }
            }
            if (myuid != -1) {
                try {
                    // The method is looked up by reflection, so where the class or method does not
                    // exist the failure is only logged and recording goes on without the
                    // restriction.
                    Class<?> cScl = Class.forName("android.view.SurfaceControl");
                    Method setUserIdToRecord = cScl.getMethod("setUserIdToRecord", String.class, int.class);
                    setUserIdToRecord.setAccessible(true);
                    setUserIdToRecord.invoke(null, VDname, myuid);    // VDname : Virtual Display Name ,  myuid:uid of specific application
                } catch (ClassNotFoundException e) {
                    SLog.e(TAG, "" + e);
                } catch (NoSuchMethodException e) {
                    SLog.e(TAG, "" + e);
                } catch (InvocationTargetException e) {
                    SLog.e(TAG, "" + e);
                } catch (IllegalAccessException e) {
                    SLog.e(TAG, "" + e);
                }
            }
        }
    }

    /**
     * Used to know if the library is still capturing and streaming frames
     * @return True if the library is still recording, false otherwise
     */
    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Determines if the current recording is streaming media from the system audio or not
     * @return Information of whether or not the system audio is being recorded
     */
    public boolean ismIsSytemAudioRecording() {
        return mIsSytemAudioRecording;
    }

    /**
     * Active plug in (headphone or bluetooth) recording
     */
    public void activePlugInRecording() {
        // Reached from initEnvironment when headset or A2DP output is on, and it raises the media
        // gain returned by getAmplificationMedia.
        mIsSytemAudioRecording = true;
        amplificationMedia = 8;
    }

    /**
     * Deactivate plug in (headphone or bluetooth) recording
     */
    public void deactivePlugInRecording() {
        mIsSytemAudioRecording = false;
        amplificationMedia = 4;
    }


    /**
     * Sets the audio recording option currently selected
     * @param opt The option used in creating the audio recorder that is going to be used throughout the lifespan of the recording
     */
    public void setAudioOption(int opt) {
        SLog.d(TAG, "GameCastRecorder : setAudioOption (0=None, 1=Mic, 2=InApp, 3=Integrated) = " + opt);
        mAudioOption = opt;
    }
    /**
     * Sets which type of video recording is taking place, whether it is in a virtual display,
     * or a surface
     * @param source Type of video recording, VirtualDisplay or Surface
     */
    public void setVideoSource(int source) {
        mVideoSource = source;
    }

    /**
     * Sets the video bitrate for the video that is being created
     * @param mVideoBitrate Bitrate of the encoded video
     */
    public void setBitrate(int mVideoBitrate) {
        this.mVideoBitrate = mVideoBitrate;
    }

    /**
     * Sets the metadata for the recorder, used in the callbacks posted to the main application
     * @param metaData Information of the metadata relative to the recording
     */
    public void setGCMetaData(ICallback.GCMetadata metaData) {
        mGCMetadata = metaData;
    }

    public int getAmplificationMIC() {
        return amplificationMIC;
    }

    public int getAmplificationMedia() {
        return amplificationMedia;
    }

    /**
     * Sets the framerate for the video recording, the number of frames per second being captured
     * @param fps Frames per second of the video recording
     */
    public void setVideoFrameRate(int fps) {
        mVideoFrameRate = fps;
    }

    /**
     * Sets the source that is going to be used for the width and height of the Video Profile to be used
     * @param width Width to be used in the video stream and recording
     * @param height Height to be used in the video stream and recording
     */
    public void setVideoSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Sets the output .mp4 file path to record the temporal output for the video and audio recording
     * @param file File path to create the temporal file with
     */
    public void setOutputFile(String file) {
        mOutputFileName = file;
    }

    /**
     * Sets the URL to be used for the live broadcasting of the video and audio
     * @param url URL used by the streaming muxer
     */
    public void setURL(String url) {
        mURL = url;
    }

    /**
     * Sets the name of the package that is going to be recorded, used to restrict the virtual display
     * to the uid of that application
     * @param mPackageName Name of the main package that is going to be recorded
     */
    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public void setMute(boolean mute){
        mIsMute = mute;
    }

    /**
     * Checks before proceeding into starting the media streaming with MediaCodec
     * and MediaMuxer that the video source has been set to surface
     * @throws Exception Thrown if the video source is not surface
     */
    public void prepare() throws Exception {
        // A video source of 2 is the only accepted value; any other one throws before start can be
        // used.
        if (mVideoSource != 2) {
            throw new GameCastException("VideoSource is not SURFACE");
        }
    }

    /**
     * Copies one encoded sample into the circular buffer, returns the codec buffer, then posts a
     * task that takes the oldest chunk and writes it to the muxers. Adds happen in order under the
     * fence and tasks run in order on one looper, so each task gets the chunk that matches its
     * bufferInfo.
     */
    public void writeSampleData(final MediaCodec codec, final int VideoTrackIndex_Streamer, final int VideoTrackIndex_LocalFileSaver, final int index, final ByteBuffer byteBuf,
                                final MediaCodec.BufferInfo bufferInfo) {
        // The first sample's timestamp is kept as the zero point; for example, samples at
        // 5,000,000 and 5,016,667 µs are written as 0 and 16,667.
        if (mIsFirst) {
            mFirstTimeUS = bufferInfo.presentationTimeUs;
            mIsFirst = false;
        }
        synchronized (mCircularBufferFence) {
            int res = -1;

            // add returns -1 when the buffer is full. The buffer then grows if it still can and
            // the add is retried; otherwise this thread waits until the writer frees a slot.
            while (res == -1) {
                res = mCircularBuffer.add(byteBuf, bufferInfo);
                if (res == -1) {
                    if (mCanIncreaseBuffer) {
                        synchronized (mCircularBufferChangeSizeFence) {
                            mCanIncreaseBuffer = mCircularBuffer.increaseSize();
                        }
                        if (mCanIncreaseBuffer){
                            continue;
                        }
                    }

                    SLog.w(TAG, "Blocked until free space is made for track index: " + VideoTrackIndex_Streamer + " before adding package with ts: " + bufferInfo.presentationTimeUs);

                    try {
                        // wait releases mCircularBufferFence, so the writer task can take it, call
                        // removeTail and notifyAll to wake this thread.
                        mCircularBufferFence.wait();
                    } catch (InterruptedException e) {
                        SLog.e(TAG, "writeSampleData mCircularBufferFence.wait() " + e);
                        Thread.currentThread().interrupt();
                    }

                }
            }
        }

        try{
            // The buffer is returned to the codec only after the copy is in the circular buffer,
            // so the codec can reuse it without affecting the queued data.
            codec.releaseOutputBuffer(index, false);     // Back to MediaCodec for reuse
        } catch (Exception e) {
            SLog.e(TAG, "writeSampleData releaseOutputBuffer " + e);
            e.printStackTrace();
        }

        mWriterHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteBuffer tailChunk;
                    // Taken under the resize fence so the chunk is not read during a resize, and
                    // so a buffer set to null by stop is detected.
                    synchronized (mCircularBufferChangeSizeFence) {
                        if (mCircularBuffer == null) {
                            SLog.d(TAG, "writeSampleData mCircularBuffer==null return");
                            return;
                        }
                        tailChunk = mCircularBuffer.getTailChunk(bufferInfo);
                    }
                    // This mutates the shared bufferInfo object, which the writer thread now owns,
                    // since the codec callback returned after posting the task.
                    bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs - mFirstTimeUS;

                    boolean syncFrame = false;

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
                        syncFrame = true;

                    }
                    synchronized (mMuxerWriteFence) {
                        // Frames that arrive before the first sync frame after the local muxer
                        // started are written only to the stream.
                        if (!mShouldStartVideoRecordLocalFile && mMuxerStarted_LocalFileSaver && syncFrame) {
                            // The local file starts at a sync frame
                            mShouldStartVideoRecordLocalFile = true;
                        }

                        if (mMediaMuxer_LocalFileSaver != null && mMuxerStarted_LocalFileSaver && mShouldStartVideoRecordLocalFile) {

                            mMediaMuxer_LocalFileSaver.writeSampleData(VideoTrackIndex_LocalFileSaver, tailChunk, bufferInfo);
                        }

                        // The streamer gets every sample whatever the local file's state.
                        mLVBMuxer.writeSampleData(VideoTrackIndex_Streamer, tailChunk, bufferInfo);
                    }

                    // The chunk is removed only after both writes, then waiting producers are
                    // woken. An exception earlier in the task skips this step.
                    synchronized (mCircularBufferFence) {
                        mCircularBuffer.removeTail();
                        mCircularBufferFence.notifyAll();
                    }
                } catch (Exception e) {
                    SLog.e(TAG, "writeSampleData mWriterHandler" + e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing when no recorder exists, as in audio-less sessions; otherwise it turns the
     * recorder's active state on or off.
     */
    public void resetAudio(boolean state){
        if(mAudioRecorder != null) {
            SLog.d(TAG, "resetAudio state= "+ state +" mAudioRecorder=" + mAudioRecorder.getClass().getSimpleName());
            mAudioRecorder.setActive(state);
        }
    }
    
    public void setMediaProjectionData(MediaProjectionData data){
    	mData = data;
    }

    /**
     * Turns the latest ImageReader frame into a Bitmap, or returns null when no frame is ready or
     * an error occurs. The screenshot display is always released afterwards, so another capture
     * needs initVirtualDisplay to run again, for example through resume.
     */
    public Bitmap getScreenshot() {
        Bitmap bmp = null;
        Image image = null;
        try {
            SLog.d(TAG, "getScreenshot ");
            image = mImageReader.acquireLatestImage();
            if (image != null) {
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Rows can be wider than the visible pixels; with width 720, pixel stride 4 and
                // row stride 2944, the padding is 64 bytes, so the bitmap is 736 pixels wide to
                // match the buffer layout.
                int rowPadding = rowStride - pixelStride * mWidth;
                int w = mWidth + rowPadding / pixelStride;
                bmp = Bitmap.createBitmap(w, mHeight, Bitmap.Config.ARGB_8888);
                bmp.copyPixelsFromBuffer(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (image != null) {
                image.close();
            }
            // Runs even when no image was available, so the mirroring display is released on every
            // call.
            if (mVirtualDisplayScreenShot != null) {
                mVirtualDisplayScreenShot.release();
                mVirtualDisplayScreenShot = null;
            }
        }
        return bmp;
    }
}
