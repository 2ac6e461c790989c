/*
 * IGameCastMgr implementation that configures a GameCastRecorder from the request metadata,
 * chooses an audio mode, may start a storage watcher, starts the recorder and reports through the
 * supplied ICallback. It asks for async mode, so _startRecord runs on the looper thread that
 * GameCastMgr creates. Stops run on short-lived threads. mMuxerStarted and mCallStop, guarded by
 * this object's lock, settle a stop that arrives before start has finished, and stop paths that
 * find the recorder started clear the shared flag through endRecording.
 */
package com.ixdeno.gamecastlib;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdeno.gamecastlib.logger.SLog;
import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionData;
import com.ixdeno.gamecastlib.v2.GameCastRecorder;
import com.ixdeno.gamecastlib.v2.audio.AudioUtil;
import com.ixdeno.gamecastlib.v2.exception.StorageException;
import com.sec.lvb.manager.ILVBManager;

import java.io.File;

public class GameCastMgrLollipopV2 implements IGameCastMgr {
	private static String TAG = "GameLive-GameCastMgrLollipopV2";

	private GameCastRecorder mRecorder;

	private Context mContext;
	private AudioUtil mAudioUtil;
	private ICallback.GCMetadata mMetaData;
	private ICallback mCallback;

	private int mHeight;
	private int mWidth;

	private boolean mMuxerStarted = false;
	private boolean mCallStop;
	private long mMuxerStartTime;
	private StorageException mStorageException;

	@Override
	public boolean isAsyncMode() {
		return true;
	}
	@Override
	public void resetAudio(boolean retry) {
		if (mRecorder != null) {
			mRecorder.resetAudio(retry);
		}
	}

	@Override
	public int _startRecord(Context context, ICallback.GCMetadata metaData, ICallback callback,
			ILVBManager lvbManager, MediaProjectionData data) {
		// Stays NO_ERROR even when a stop raced ahead of start; that case is reported through
		// executeOnFail instead.
		int errCode = GameCastError.NO_ERROR;

		GameCastMgr.beginRecording();

		// Cleared so that a stop arriving during setup is deferred through mCallStop instead of
		// acting on a recorder that has not started.
		mMuxerStarted = false;

		mContext = context;
		mMetaData = metaData;
		mCallback = callback;

		prepareScreenSize(metaData.screenSize);

		mRecorder = new GameCastRecorder(context);
		mRecorder.setVideoSize(mWidth, mHeight);
		mRecorder.setBitrate(metaData.bitrate);
		mRecorder.setVideoFrameRate(metaData.displayFrameRate);
		mRecorder.setOutputFile(metaData.dstFileName);

		mRecorder.setMediaProjectionData(data);

		if (metaData.mURL != null)
			mRecorder.setURL(metaData.mURL);

		if (metaData.mPackageName != null)
			mRecorder.setPackageName(metaData.mPackageName);

		mRecorder.setMute(metaData.isMute);

		mAudioUtil = new AudioUtil(context, mRecorder);
		mAudioUtil.initialize();

		// audio options: 3 system audio and mic, 2 system audio only, 1 mic only, 0 no audio
		if (metaData.recSystemAudio == true) {
			// If the system-audio probe fails, the failure callback has already fired and the
			// shared flag is cleared, so the method returns the error without starting anything.
			if (handlingExceptionSystemAudioSupported(GameCastDefine.AudioSource.SYSTEM, callback) == false) {
				return mMetaData.errCode;
			}
			if (metaData.recMic == true) {
				mRecorder.setAudioOption(GameCastDefine.AudioOption.INTEGRATE);
			} else {
				mRecorder.setAudioOption(GameCastDefine.AudioOption.IN_APP_SOUND);
			}
		} else if (metaData.recMic == true) {
			if (metaData.recSystemAudio == true
					&& GameCastUtil.getInstance().isSystemAudioSupported(GameCastDefine.AudioSource.SYSTEM) == true) {
				mRecorder.setAudioOption(GameCastDefine.AudioOption.INTEGRATE);
			} else {
				mRecorder.setAudioOption(GameCastDefine.AudioOption.PURE_MIC);
			}
		} else {
			mRecorder.setAudioOption(GameCastDefine.AudioOption.NONE);
		}

		addExceptionHandling();

		mRecorder.setGCMetaData(mMetaData);
		mRecorder.start(mCallback, lvbManager);

		// Uses the same lock as _stopRecord. If a stop arrived while start was running, the
		// recorder is stopped here, the caller gets NOT_ENOUGHT_TIME and both flags are reset.
		synchronized (this) {
			mMuxerStarted = true;
			mMuxerStartTime = System.currentTimeMillis();

			if (mCallStop == true) {
				GameCastMgr.endRecording();
				stopGameRecorder();
				mMetaData.errCode = GameCastError.NOT_ENOUGHT_TIME;
				mCallback.executeOnFail(mMetaData);

				mCallStop = false;
				mMuxerStarted = false;
			}
		}

		return errCode;
	}

	private void addExceptionHandling() {

		// The watcher starts only when the destination file already exists at this point, with a
		// period value of 7000. A null metadata, a null file name or an absent file leaves
		// mStorageException unset, which removeExceptionHandling tolerates.
		if (mMetaData != null && mMetaData.dstFileName != null && new File(mMetaData.dstFileName).exists()) {
			SLog.d(TAG, "file exists");
			mStorageException = new StorageException(this, mContext, mMetaData);
			mStorageException.setPeriodTime(7000);
			mStorageException.start();
		}
	}

	private void removeExceptionHandling() {
		if (mStorageException != null)
			mStorageException.release();
	}

	private boolean handlingExceptionSystemAudioSupported(int audioSource, ICallback callback) {
		if (!GameCastUtil.getInstance().isSystemAudioSupported(audioSource)) {
			mMetaData.errCode = GameCastError.SYSTEM_AUDIO_IS_NOT_SUPPORTED;
			GameCastMgr.endRecording();
			callback.executeOnFail(mMetaData);
			return false;
		}

		return true;
	}

	/**
	 * Expects WIDTHxHEIGHT with a lowercase x: "1280x720" gives width 1280 and height 720. A
	 * string without an x throws ArrayIndexOutOfBoundsException, and a non-number throws
	 * NumberFormatException.
	 */
	private void prepareScreenSize(String screenSize) {
		String[] sizes = screenSize.split("x");
		mWidth = Integer.parseInt(sizes[0]);
		mHeight = Integer.parseInt(sizes[1]);

	}

	private void stopGameRecorder() {
		if (mRecorder != null) {
			mRecorder.stop();
		} else {
			SLog.d(TAG, "stopGameRecorder, mRecorder is null");
		}
	}

	@Override
	public void _stopRecord() {

		// The stop work runs off the caller thread, so GameCastMgr.stopRecord returns before the
		// recorder has stopped or the callback has fired.
		new Thread(new Runnable() {

			@Override
			public void run() {

				removeExceptionHandling();

				synchronized (GameCastMgrLollipopV2.this) {
				if (mMuxerStarted == true) {

					// Example: a stop 650 ms after the start stamp fails with NOT_ENOUGHT_TIME,
					// and one after 1500 ms succeeds with NO_ERROR.
					long duration = System.currentTimeMillis() - mMuxerStartTime;

					GameCastMgr.endRecording();

					stopGameRecorder();

					// recordings shorter than a second are reported as failure
					if (duration < 1000) {
						mMetaData.errCode = GameCastError.NOT_ENOUGHT_TIME;
						mCallback.executeOnFail(mMetaData);
					} else {
						mMetaData.errCode = GameCastError.NO_ERROR;
						mCallback.executeOnSuccess(mMetaData);
					}

				} else {
					// not started yet: _startRecord stops the recorder once it has started
					mCallStop = true;
				}
				}
			}
		}).start();

	}
	/**
	 * Stops with an error code and outcome chosen by the caller. If the recorder has not started,
	 * it does nothing, so no deferred stop is recorded.
	 */
	@Override
	public void _stopRecord(final int errCode, final boolean success) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				removeExceptionHandling();
				if (mMuxerStarted == true) {
					GameCastMgr.endRecording();
					stopGameRecorder();
					mMetaData.errCode = errCode;

					if (success) {
						mCallback.executeOnSuccess(mMetaData);
					} else {
						mCallback.executeOnFail(mMetaData);
					}
				}
			}
		}).start();
	}

	/**
	 * Needs a prior _startRecord; before that mRecorder is null.
	 */
	@Override
	public void _pauseRecord() {
		mRecorder.pause();
	}

	@Override
	public void _resumeRecord() {
		mRecorder.resume();
	}

	@Override
	public void startLocalFileSaving() {
		if (mRecorder != null) {
			mRecorder.startLocalFileSaving();
		}
	}

	@Override
	public Bitmap getScreenshot() {
		return mRecorder.getScreenshot();
	}

}
