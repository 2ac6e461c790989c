/*
 * Lazily created singleton of checks and helpers used around recording. Permission, microphone,
 * camera and system-audio probes open and release the hardware to see whether it works. It also
 * does free-space arithmetic on StatFs, builds timestamp file names, digests a package signature
 * and posts toasts to the main thread. It owns one media-volume observer at a time:
 * registerMediaVolumeMessageInREC installs a ContentObserver on system settings that reports
 * music-volume changes to an IEventCallback, and unregisterMediaVolumeMessageREC removes it and
 * drops both references.
 */
package com.ixdeno.gamecastlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.ixdeno.gamecastlib.logger.SLog;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AudioRecordActiveCheck;
import unnamed.SamsungDevice;

public final class GameCastUtil {
	private static String TAG = "GameLive-GameCastUtil";
	private static GameCastUtil mInstance;
	private String mFileName;
	/**
	 * Bound to the main looper when the class loads, so showToast can be called from any thread.
	 */
	private static Handler mMainUIHandler = new Handler(Looper.getMainLooper());

	/**
	 * Used only by the microphone probe in checkMicAvailable; isSystemAudioSupported uses its own
	 * stereo 48000 Hz settings.
	 */
	private int sample_rate = 44100;
	private int channel_config = AudioFormat.CHANNEL_IN_MONO;
	private int audio_format = AudioFormat.ENCODING_PCM_16BIT;

	public static final long SIZE_KB = 1024;
	public static final long SIZE_MB = SIZE_KB * SIZE_KB;
	/**
	 * 1024 cubed, which is 1,073,741,824 bytes.
	 */
	public static final long SIZE_GB = SIZE_MB * SIZE_KB;

	private MediaVolumeObserver mMediaVolumeObserver;
	private IEventCallback mMediaVolumeCallback;

	private GameCastUtil() {

	}

	/**
	 * Synchronizes on the class, so concurrent first calls still create only one instance.
	 */
	public static GameCastUtil getInstance() {
		synchronized (GameCastUtil.class) {
			if (mInstance == null) {
				mInstance = new GameCastUtil();
			}
		}
		return mInstance;
	}

	/**
	 * mkdir creates only the last missing level, so if the grandparent directory is also absent,
	 * nothing is created.
	 */
	public void checkParentDirectoryExist(String fileName) {
		File parentFile = new File(fileName).getParentFile();
		if (parentFile != null) {
			if (!parentFile.exists()) {
				parentFile.mkdir();
				Log.i(TAG, "create directory to " + fileName);
			}
		}
	}

	public String getFilename() {
		return mFileName;
	}

	/**
	 * Stores a stamp in the pattern yyyyMMdd_HHmmss for getFilename; it has second resolution, so
	 * two calls in the same second produce the same name.
	 */
	public void setFileNameGen() {
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
		mFileName = sdfNow.format(new Date());
	}

	public int checkPermission(Context context) {
		// The surface-flinger permission is checked only when SamsungDevice matches, and it takes
		// precedence: a caller lacking both permissions on a matching device gets
		// PERMISSION_SURFACE_FLINGER. RECORD_AUDIO is checked on every device.
		if (SamsungDevice.isSamsungDevice() && context.checkCallingOrSelfPermission("android.permission.ACCESS_SURFACE_FLINGER") == PackageManager.PERMISSION_DENIED) {
			Log.e(TAG, "PERMISSION_SURFACE_FLINGER");
			return GameCastError.PERMISSION_SURFACE_FLINGER;
		} else if (context.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_DENIED) {
			Log.e(TAG, "PERMISSION_RECORD_AUDIO");
			return GameCastError.PERMISSION_RECORD_AUDIO;
		}

		return GameCastError.NO_ERROR;
	}

	/**
	 * Probes the microphone with a mono 16-bit 44100 Hz AudioRecord at the minimum buffer size. An
	 * uninitialized record, another active recording reported by isRecordActive, or an exception
	 * inside the try all give MIC_INVALID_OPERATION, and the finally block releases the record.
	 */
	public int checkMicAvailable(Context context) {
		int result = GameCastError.NO_ERROR;
		int minBufferSize = AudioRecord.getMinBufferSize(sample_rate, channel_config, audio_format);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sample_rate, channel_config, audio_format, minBufferSize);
		try {
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				SLog.e(TAG, "checkMicAvailable : state not STATE_INITIALIZED");
				result = GameCastError.MIC_INVALID_OPERATION;
			} else {
				if (isRecordActive(context, 1)) {
					SLog.e(TAG, "checkMicAvailable : isRecordActive TRUE");
					result = GameCastError.MIC_INVALID_OPERATION;
				} else {
					SLog.e(TAG, "checkMicAvailable : isRecordActive FALSE");
				}
			}
		} catch (Exception e) {
			SLog.e(TAG, "Exception caught with GameCastError.MIC_INVALID_OPERATION!!!" + e);
			result = GameCastError.MIC_INVALID_OPERATION;
		} finally {
			audioRecord.release();
		}
		SLog.e(TAG, "checkMicAvailable : done - " + result);
		return result;
	}

	public int checkCameraAvailable() {
		int camNum = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();

		int idxFrontCam = -1;

		// Keeps the last front-facing index, so with several front cameras the highest-numbered
		// one is tested. With no front camera it returns CAMERA_NOT_SUPPORTED without opening
		// anything.
		for (int i = 0; i < camNum; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				idxFrontCam = i;
			}
		}

		if (idxFrontCam == -1) {
			return GameCastError.CAMERA_NOT_SUPPORTED;
		}

		Camera cam = null;
		int result = GameCastError.NO_ERROR;
		try {
			// Opening and then releasing at once tests whether the camera can be opened; a failure
			// to open becomes CAMERA_INVALID_OPERATION.
			cam = Camera.open(idxFrontCam);
		} catch (Exception e) {
			result = GameCastError.CAMERA_INVALID_OPERATION;
			SLog.e(TAG, "Exception caught with GameCastError.CAMERA_INVALID_OPERATION!!!" + e);
		} finally {
			if (cam != null) {
				cam.release();
			}
		}
		return result;
	}

	public float getExternalUsage() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = fs.getBlockSize();
		long availBlocks = fs.getAvailableBlocks();

		double availableMemory = blockSize * availBlocks / 1024 / 1024.0 / 1024.0;

		return (float) 300;
	}

	public String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * Digests only the first signature of the fixed package and returns its Base64 text, which
	 * ends in a newline under Base64.DEFAULT. An absent package or an empty signature array gives
	 * null.
	 */
	public String getGameCastHashKey(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo("com.sec.game.gamecast",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				return Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException e) {
			SLog.e(TAG, "NameNotFoundException : " + e);
		} catch (NoSuchAlgorithmException e) {
			SLog.e(TAG, "NoSuchAlgorithmException : " + e);
		}
		return null;
	}

	public void getVolume(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
		return;
	}

	/**
	 * Probes a capture source by building a stereo 16-bit 48000 Hz AudioRecord. Returns true only
	 * when construction succeeds and the record reaches STATE_INITIALIZED; the finally block
	 * releases it on every path, including the early false return.
	 */
	public boolean isSystemAudioSupported(int audioSource) {
		final int channel_in_mode = AudioFormat.CHANNEL_IN_STEREO;
		final int sampleRate = 48000;
		AudioRecord audioRecord = null;

		final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channel_in_mode, audioEncoding);

		try {
			audioRecord = new AudioRecord(audioSource, sampleRate, channel_in_mode, audioEncoding, minBufferSize);

			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				SLog.e(TAG, "isSystemAudioSupported : " + "false - " + "state not STATE_INITIALIZED");

				return false;
			}
		} catch (Exception e) {
			SLog.e(TAG, "Exception occurred!!!" + e);

			return false;
		} finally {

			if (audioRecord != null) {
				audioRecord.release();
			}

		}

		SLog.d(TAG, "isSystemAudioSupported : return - true");
		return true;
	}

	/**
	 * A null context or a null callback returns without registering. With notifyForDescendants
	 * true, a change under any Settings.System URI triggers the observer. The no-argument Handler
	 * binds to the calling thread's looper, so the caller needs one.
	 */
	public void registerMediaVolumeMessageInREC(Context context, int requestedVolume, IEventCallback callback) {

		if (context == null) {
			return;
		}

		mMediaVolumeCallback = callback;

		if (mMediaVolumeCallback == null) {
			return;
		}

		mMediaVolumeObserver = new MediaVolumeObserver(context, requestedVolume, new Handler(), mMediaVolumeCallback);

		context.getApplicationContext().getContentResolver()
				.registerContentObserver(Settings.System.CONTENT_URI, true, mMediaVolumeObserver);
	}

	public void unregisterMediaVolumeMessageREC(Context context) {

		if (context == null) {
			return;
		}

		// A null context returns before this line, leaving the observer registered and both
		// references kept.
		context.getApplicationContext().getContentResolver().unregisterContentObserver(mMediaVolumeObserver);

		mMediaVolumeCallback = null;
		mMediaVolumeObserver = null;
	}

	/**
	 * Get the available space in MB on the partition of the given path.
	 *
	 * @param path The path to query
	 * @return available space in megabytes
	 */
	public static long getAvailableSpaceMB(String path) {
		// Integer division floors the result: 1,610,612,736 free bytes give 1536 MB here and 1 GB
		// in getAvailableSpaceGB.
		return getAvailableSpacePath(path) / SIZE_MB;
	}

	/**
	 * Get the available space in GB on the partition of the given path.
	 *
	 * @param path The path to query
	 * @return available space in gigabytes
	 */
	public static long getAvailableSpaceGB(String path) {
		return getAvailableSpacePath(path) / SIZE_GB;
	}

	/**
	 * Get the available space in bytes on the partition of the given path.
	 *
	 * @param path The path to query
	 * @return available space in bytes
	 */
	public static long getAvailableSpacePath(String path) {
		StatFs statFs = new StatFs(path);
		return getAvailableBytes(statFs);
	}

	/**
	 * Get the available space in bytes on a given partition.
	 *
	 * @param statFs An android.os.StatFs object for a partition
	 * @return available space in bytes
	 */
	public static long getAvailableBytes(StatFs statFs) {
		// Both factors are long, so partitions beyond the int range multiply without overflow.
		return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
	}

	private static class MediaVolumeObserver extends ContentObserver {
		private Context mContext;
		private AudioManager mAudioManager;
		private IEventCallback mMediaVolumeCallback;
		/**
		 * Captured once at construction and never refreshed, so each later onChange compares
		 * against the volume at registration.
		 */
		private int mPrevMediaVolume;
		private int mTargetVolume;

		public MediaVolumeObserver(Context context, int requestedVolume, Handler handler, IEventCallback callback) {
			super(handler);
			mContext = context;
			mMediaVolumeCallback = callback;
			mTargetVolume = requestedVolume;

			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			mPrevMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int requestedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			if (requestedVolume - mPrevMediaVolume != 0 && mMediaVolumeCallback != null) {
				mMediaVolumeCallback.onEvent(requestedVolume);
			}
		}
	}

	public static boolean isRecordActive(Context context, int stream) {
		AudioManager audioManager = (AudioManager)(context.getSystemService(Context.AUDIO_SERVICE));
		return AudioRecordActiveCheck.isRecordActive(audioManager, stream);
	}

	public void showToast(final Context context, final String msg) {
		mMainUIHandler.post(new Runnable() { // runs on the UI thread
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 *
	 * @param filePath
	 * @return -1 if file is not found
	 */
	public static long getFileSize(String filePath) {
		// Returns -1 for a null path or a missing file, a value that File.length never returns for
		// a real file.
		if(filePath==null) {
			return -1;
		}

		File file = new File(filePath);
		if(!file.exists()) {
			return -1;
		}

		return file.length();
	}
}
