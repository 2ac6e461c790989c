/*
 * Singleton front for screen recording. startRecord checks permissions, sets the shared recording
 * flag and starts a low-priority worker thread that passes the request to an IGameCastMgr
 * implementation. Pause, resume, stop, audio reset, local saving and screenshots forward to that
 * same implementation. The flag, context, debug switch and timing fields are static, so every
 * caller shares them, and the implementation also sets and clears the flag through beginRecording
 * and endRecording.
 */
package com.ixdeno.gamecastlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixdeno.gamecastlib.logger.SLog;
import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionData;
import com.sec.lvb.manager.ILVBManager;

import unnamed.SamsungDevice;

public final class GameCastMgr {
	private static final String TAG = "GameLive-GameCastMgr";
	private final static String VERSION = "20170309-01";
	private static Context mContext;
	private static volatile Thread mRecordingThread;
	private IGameCastMgr mIGameCastMgr;
	private static boolean isDebug = false;
	private static GameCastMgr mInstance = null;
	/**
	 * Gate for startRecord and stopRecord: a startRecord while it is true does nothing, and
	 * stopRecord only stops while it is true.
	 */
	private static boolean mIsRecording = false;
	private static boolean mIsAvailableInAppSound;

	/**
	 * Wall-clock seconds, not milliseconds; zero means no start is waiting for a duration
	 * calculation.
	 */
	private static long mRecordingStartTime = 0;
	private static long mRecordingEndTime = 0;

	private static long mLastRecordedTime = 0;

	private GameCastMgr() {
	}

	/**
	 * Returns false on any device that fails the SamsungDevice check, without probing audio;
	 * otherwise the result depends on whether an AudioRecord on the system source can be
	 * initialized.
	 */
	public static boolean isInAppSoundSupported() {
		if (!SamsungDevice.isSamsungDevice())
			return false;

		return GameCastUtil.getInstance().isSystemAudioSupported(GameCastDefine.AudioSource.SYSTEM);
	}
	
	public Context getContext() {
		return mContext;
	}

	public boolean isAvailableInAppSound() {
		return mIsAvailableInAppSound;
	}

	/**
	 * Builds the instance once under the class lock. Every branch creates a GameCastMgrLollipopV2,
	 * so the API level and the probe only decide mIsAvailableInAppSound, which is true only from
	 * Lollipop onward when the in-app sound probe succeeds.
	 */
	public static synchronized GameCastMgr getInstance() {
		if (mInstance == null) {
			final int currentapiVersion = Build.VERSION.SDK_INT;
			mIsAvailableInAppSound = false;
			if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
				if (isInAppSoundSupported()) {
					mIsAvailableInAppSound = true;
					mInstance = new GameCastMgr((IGameCastMgr) new GameCastMgrLollipopV2());
				} else {
					mInstance = new GameCastMgr((IGameCastMgr) new GameCastMgrLollipopV2());
				}
			} else {
				mInstance = new GameCastMgr((IGameCastMgr) new GameCastMgrLollipopV2());
			}
		}
		return mInstance;
	}

	private GameCastMgr(IGameCastMgr recorder) {
		mIGameCastMgr = recorder;
	}

	public synchronized void startRecord(final Context context, final ICallback.GCMetadata metaData,
			final ICallback callback, final ILVBManager ilvbManager, final MediaProjectionData data) {
		
		// A permission failure goes to executeOnFail in a fresh metadata object that carries only
		// the error code; the passed metaData is left untouched.
		int errCode = GameCastUtil.getInstance().checkPermission(context);
		if (errCode != GameCastError.NO_ERROR) {
			Log.e(TAG, "startRecord ERROR");
			ICallback.GCMetadata metadata = new ICallback.GCMetadata();
			metadata.errCode = errCode;
			callback.executeOnFail(metadata);
			return;
		}
		Log.d(TAG, "startRecord isRecording=" + mIsRecording);
		mContext = context;

		isDebug = metaData.verbose;

		// A call made while already recording is ignored and fires no callback.
		if (mIsRecording == false) {
			mIsRecording = true;

			mRecordingStartTime = System.currentTimeMillis() / 1000;

			if (isDebug) {
				GameCastUtil.getInstance().showToast(context, "Start Record");
			}

			if (mRecordingThread != null && mRecordingThread.isAlive()) {
				mRecordingThread.interrupt();
			}

			if (mIGameCastMgr.isAsyncMode()) {
				// Async mode gives the worker its own Looper: the handler sends a message to
				// itself so that _startRecord runs inside the loop on this thread. The result only
				// reaches the caller through the implementation's own callback calls; here errCode
				// is only logged.
				mRecordingThread = new Thread(new Runnable() {
					private Handler mHandler;

					@Override
					public void run() {
						Looper.prepare();

						mHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								GameCastUtil.getInstance().setFileNameGen();

								int result = mIGameCastMgr._startRecord(context, metaData, callback, ilvbManager, data);
								metaData.errCode = result;

								SLog.i(TAG, "Async mode result :" + result + " errCode:" + metaData.errCode);

							}
						};

						mHandler.sendEmptyMessage(0);
						Looper.loop();
					}
				});
			} else {
				mRecordingThread = new Thread(new Runnable() {
					@Override
					public void run() {
						GameCastUtil.getInstance().setFileNameGen();

						int result = mIGameCastMgr._startRecord(context, metaData, callback, ilvbManager, data);
						metaData.errCode = result;
						SLog.i(TAG, "syncMode result" + result + " errCode:" + metaData.errCode);
						// these error codes are still reported as success
						if (metaData.errCode == GameCastError.NO_ERROR
								|| metaData.errCode == GameCastError.NOT_ENOUGHT_STORAGE
								|| metaData.errCode == GameCastError.TIME_LIMIT_REACHED
								|| metaData.errCode == GameCastError.STORAGE_LIMIT_REACHED) {
							callback.executeOnSuccess(metaData);
						} else {
							callback.executeOnFail(metaData);
						}
						// Only the thread that is still the current worker clears the flag, so a
						// worker that finishes after a newer startRecord has replaced it cannot
						// mark the newer recording as stopped.
						if (mRecordingThread == Thread.currentThread()) {
							mIsRecording = false;
						}
					}
				});
			}

			mRecordingThread.setPriority(Thread.MIN_PRIORITY);
			mRecordingThread.start();
		}
	}

	/**
	 * Lets the implementation set and clear the shared flag directly; its failure and stop paths
	 * use endRecording.
	 */
	public static void beginRecording() {
		mIsRecording = true;
	};

	public static void endRecording() {
		mIsRecording = false;
	}

	public static boolean isRecording() {
		return mIsRecording;
	}

	public synchronized boolean pauseRecord() {
		mIGameCastMgr._pauseRecord();
		return true;
	}

	public synchronized boolean resumeRecord() {
		mIGameCastMgr._resumeRecord();
		return true;
	}

	public synchronized boolean stopRecord() {
		Log.d(TAG, "stopRecord isRecording=" + mIsRecording);
		if (mIsRecording == true) {
			mIGameCastMgr._stopRecord();

			mRecordingEndTime = System.currentTimeMillis() / 1000;

			if (mRecordingStartTime != 0) {
				// Example: a start stamp of 1000 and an end stamp of 1065 give 65 seconds.
				// Resetting the start to zero means a later stop without a new start keeps the
				// previous duration.
				mLastRecordedTime = mRecordingEndTime - mRecordingStartTime;
				mRecordingStartTime = 0;
			}

			mIsRecording = false;

		} else {
			// The toast uses mContext, which is only set once startRecord has passed its
			// permission check.
			if (isDebug) {
				Toast.makeText(mContext, "You need to start record", Toast.LENGTH_LONG).show();
			}
		}
		return true;
	}

	public static long getLastRecordedTime() {
		return mLastRecordedTime;
	}

	public static String getVersion() {
		return VERSION;
	}

	public static void registerMediaVolumeMessageInREC(Context context, int requestedVolume,
			IEventCallback callback) {
		GameCastUtil.getInstance().registerMediaVolumeMessageInREC(context, requestedVolume, callback);
	}

	public static void unregisterMediaVolumeMessageREC(Context context) {
		GameCastUtil.getInstance().unregisterMediaVolumeMessageREC(context);
	}

	public static int initialize() {
		return 0;
	}

	public static int release() {
		return 0;
	}

	public void resetAudio(boolean retry) {
		if (mIsRecording == true && mIGameCastMgr != null) {
			mIGameCastMgr.resetAudio(retry);
		}
	}

	public void startLocalFileSaving() {
		mIGameCastMgr.startLocalFileSaving();
	}
	public Bitmap getScreenShot() {
		return mIGameCastMgr.getScreenshot();
	}
}
