package com.sec.lvb.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.sec.lvb.manager.ILVBManager;

import java.nio.ByteBuffer;

/**
 * The backend lives in the static field ILVBMuxer.mMediaMuxer, shared by all instances, while
 * mState belongs to each instance. Building a second LVBMuxer replaces the first one's backend,
 * and release() on either clears it for both.
 */
public final class LVBMuxer {
	private static final String TAG = MediaUtils.getLogTag(LVBMuxer.class);
    /**
     * These statics are written by the constructor and addTrack, so they hold values from the most
     * recent instance.
     */
    public static boolean mFLVFileDump =false;
    public static String mFilePath;
    public static MediaFormat mVideoFormat;
    public static MediaFormat mAudioFormat;
	/**
	 * Muxer has not been initialized or has been released.
	 */
	private static final int MUXER_STATE_UNINITIALIZED = -1;

	/**
	 * Muxer has been created and not yet started.
	 **/
	private static final int MUXER_STATE_INITIALIZED = 0;

	/**
	 * Once start() is called in muxer, it changes to this state.
	 **/
	private static final int MUXER_STATE_STARTED = 1;

	/**
	 * Once stop() is called in muxer, it changes to this state.
	 **/
	private static final int MUXER_STATE_STOPPED = 2;

	/**
	 * Current state of the muxer
	 */
	private int mState = MUXER_STATE_UNINITIALIZED;

	/**
	 * Supportive output file formats to serve as container
	 * 
	 */
	public static final class OutputFormat {

		private OutputFormat() {
		}

		/**
		 * FLV Rtmp Live Streaming
		 */
		public static final int MUXER_OUTPUT_FLV_RTMP = 100;

		/**
		 * MPEGTS Http Live-Streaming
		 */
		public static final int MUXER_OUTPUT_MPEG2TS_HTTP = 101;

		/**
		 * MP4 Http Live-Streaming
		 */
		public static final int MUXER_OUTPUT_MP4_HTTP = 102;
	}

	/**
	 * The interfaces to support an callback which get called-back during
	 * muxing.
	 */
	public interface OnInfoListener {
		/**
		 * The callback function which gets called when the muxing state/error
		 * info changes.
		 * 
		 * @param mediaMuxer
		 *            The corresponding muxer of this callback.
		 * 
		 * @param infoCode
		 *            The type of info.
		 * 
		 * @param infoCode_ext
		 *            The extra code of the infoCode.
		 */
		void onInfo(ILVBMuxer mediaMuxer, int infoCode, int infoCode_ext);
	}

	/**
	 * @param dumpFilePath
	 *            the file to which the muxed content is dumped; null or empty
	 *            disables dumping.
	 * @param format
	 *            The format of muxer , like MUXER_OUTPUT_FLV_RTMP etc.
	 * @param context
	 *            The context passed to the muxer
	 * @param managerHandle
	 *            The manager passed to the MPEG-TS muxer
	 */
	public LVBMuxer(String dumpFilePath, int format, Context context ,ILVBManager managerHandle) {

		Log.i(TAG, "LVBMuxer Version : " + "1.0.26");

		// A null or empty path turns dumping off. Otherwise the static path and flag are set for
		// every instance.
		if(dumpFilePath == null || dumpFilePath.equals("")){
			Log.i(TAG, "Localfile is not saving");
			mFLVFileDump =false;
        }
		else{
			Log.i(TAG, "Localfile is saving: path"+dumpFilePath);
			mFilePath = dumpFilePath;
			mFLVFileDump =true;
		}
		// Formats are checked before the switch, so the default branch below cannot be reached.
		if(format != OutputFormat.MUXER_OUTPUT_FLV_RTMP && format != OutputFormat.MUXER_OUTPUT_MPEG2TS_HTTP &&
				format != OutputFormat.MUXER_OUTPUT_MP4_HTTP){
			throw new IllegalArgumentException("format is invalid");
		}
		
		switch (format) {
		//SrsFlv
		case OutputFormat.MUXER_OUTPUT_FLV_RTMP:
			ILVBMuxer.mMediaMuxer = new SrsFlvMuxer(context);	
			break;
			
		//http_mpegtsMuxer
		case OutputFormat.MUXER_OUTPUT_MPEG2TS_HTTP:
			ILVBMuxer.mMediaMuxer = new MpegTsHttpMuxer(context, managerHandle);
			
			break;
			
		// MP4 passes the check but has no backend, so construction fails here and
		// ILVBMuxer.mMediaMuxer is left as it was.
		case OutputFormat.MUXER_OUTPUT_MP4_HTTP:
			Log.e(TAG, "This Muxer Not Supported");
			throw new IllegalArgumentException("format is not supported");
			
		default:
			Log.e(TAG, "This Muxer Not Supported");
			break;
		}
		// Set for every format that created a backend.
		mState = MUXER_STATE_INITIALIZED;
	}

	/**
	 * Starts the muxer with the given maximum fail count.
	 */
	public void start(int maxFailsCount){
		
		if(ILVBMuxer.mMediaMuxer == null)
			throw new IllegalStateException("Muxer has been released!");

		if(mState != MUXER_STATE_INITIALIZED)
			throw new IllegalStateException("Can't start due to wrong state.");

		// State changes only after the backend starts. If start throws, mState stays INITIALIZED
		// and start may be called again.
		ILVBMuxer.mMediaMuxer.start(maxFailsCount);
		mState = MUXER_STATE_STARTED;
	}
	/**
	 * Starts the muxer.
	 */
	public void start(){
		
		if(ILVBMuxer.mMediaMuxer == null)
			throw new IllegalStateException("Muxer has been released!");

		if(mState != MUXER_STATE_INITIALIZED)
			throw new IllegalStateException("Can't start due to wrong state.");

		ILVBMuxer.mMediaMuxer.start();
		mState = MUXER_STATE_STARTED;
	}

	/**
	 * Stop the muxing
	 */
	public void stop(){
	
		if(mState != MUXER_STATE_STARTED)
			throw new IllegalStateException("Can't stop due to wrong state.");
			
		ILVBMuxer.mMediaMuxer.stop();
		// STOPPED is final: start() needs INITIALIZED, so a stopped muxer cannot restart and a new
		// instance is needed.
		mState = MUXER_STATE_STOPPED;
	}

	/**
	 * Add a track with specific format.
	 * 
	 * @param trackFormat
	 *            . The media format for the track.
	 * @return The track index for this newly added track.
	 */
	public int addTrack(MediaFormat trackFormat){
		
		
		if(trackFormat == null)
			throw new IllegalArgumentException("format must not be null.");
		
		// Tracks can be added only before start().
		if(mState != MUXER_STATE_INITIALIZED)
			throw new IllegalStateException("Muxer is not initialized.");
		
		if(ILVBMuxer.mMediaMuxer == null)
			throw new IllegalStateException("Muxer has been released!");
		int nTrack;
		
		nTrack = ILVBMuxer.mMediaMuxer.addTrack(trackFormat);
		// 100 is the video track, 101 the audio track
		if(nTrack == 100){
        	mVideoFormat = trackFormat;
		}
		else if(nTrack == 101){
			mAudioFormat = trackFormat;
		}
		// Indices other than 100 and 101 are returned without being recorded.
		return nTrack;
		
	}
    
	/**
	 * Write the sample data.
	 * 
	 * @param trackIndex
	 *            . The track index for this sample.
	 * @param byteBuf
	 *            . The encoded sample.
	 * @param bufferInfo
	 *            . The buffer information related to this sample.
	 */

	public void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo){
		
		if(trackIndex < 0)
			throw new IllegalArgumentException("trackIndex is invalid");

		if(byteBuf == null)
			throw new IllegalArgumentException("byteBuffer must not be null");

		if(bufferInfo == null)
			throw new IllegalArgumentException("bufferInfo must not be null");

		// offset plus size must fit within the buffer's capacity. For example, offset 10 and size
		// 20 need a capacity of at least 30. A size of 0 passes.
		if(bufferInfo.size < 0 || bufferInfo.offset < 0
				|| (bufferInfo.offset+bufferInfo.size) > byteBuf.capacity()
				|| bufferInfo.presentationTimeUs < 0) {
			throw new IllegalArgumentException("bufferInfo must specify a"
                        + " valid buffer offset, size and presentation time");
		}

		if(ILVBMuxer.mMediaMuxer == null)
			throw new IllegalStateException("Muxer has been released!");

		if(mState != MUXER_STATE_STARTED)
			throw new IllegalStateException("Can't write, muxer is not started");

		ILVBMuxer.mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);

	}
	
	/**
	 * Write the sample data together with rotation values.
	 * 
	 * @param trackIndex
	 *            . The track index for this sample.
	 * @param byteBuf
	 *            . The encoded sample.
	 * @param bufferInfo
	 *            . The buffer information related to this sample.
	 * @param vrot - rotation values passed to the muxer.
	 */
	
	public void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo, float[] vrot) {
		if(trackIndex < 0)
			throw new IllegalArgumentException("trackIndex is invalid");

		if(byteBuf == null)
			throw new IllegalArgumentException("byteBuffer must not be null");

		if(bufferInfo == null)
			throw new IllegalArgumentException("bufferInfo must not be null");

		if(vrot == null)
			throw new IllegalArgumentException("vrot must not be null");
		
		if(bufferInfo.size < 0 || bufferInfo.offset < 0
				|| (bufferInfo.offset+bufferInfo.size) > byteBuf.capacity()
				|| bufferInfo.presentationTimeUs < 0) {
			throw new IllegalArgumentException("bufferInfo must specify a"
                        + " valid buffer offset, size and presentation time");
		}

		if(ILVBMuxer.mMediaMuxer == null)
			throw new IllegalStateException("Muxer has been released!");

		if(mState != MUXER_STATE_STARTED)
			throw new IllegalStateException("Can't write, muxer is not started");

		ILVBMuxer.mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo, vrot);

	}

	/**
	 * Can be called in any state and more than once. It always ends in UNINITIALIZED, after which
	 * start, stop, addTrack, writeSampleData and setUrl throw.
	 */
	public void release(){
		
		if(mState == MUXER_STATE_STARTED)
		{
			// Stop runs first, while the backend still exists.
			stop();
		}
		
		if(ILVBMuxer.mMediaMuxer != null)
		{
			ILVBMuxer.mMediaMuxer.release();
			ILVBMuxer.mMediaMuxer = null;
		}
		
		mState = MUXER_STATE_UNINITIALIZED;
	}
	
	public void setOnInfoListener(OnInfoListener listener){
		// No null or state check here, so with no backend this throws NullPointerException.
		ILVBMuxer.mMediaMuxer.setOnInfoListener(listener); 
	}
	/**
	 * Sets the url the muxer sends to.
	 */
    public void setUrl(String url){
        
       if(url == null)
            throw new IllegalArgumentException("The url should not be null.");

        // The URL can only be set before start().
        if((mState != MUXER_STATE_INITIALIZED)||
            (ILVBMuxer.mMediaMuxer == null) )
            throw new IllegalStateException("Can't set url due to wrong state.");

        ILVBMuxer.mMediaMuxer.setUrl(url);
    }
    
	public int getState(){
		return mState;
	}
}
