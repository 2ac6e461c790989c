/*
 * Wraps the GameCastMgr singleton to record the screen to a file. startRecord2 either uses the
 * metadata the caller passes or builds defaults from the current display rotation and an
 * audio-source code. It then hands that metadata to GameCastMgr together with an adapter that
 * turns GameCast's success, failure and info callbacks into RecordCallback calls. The adapter
 * reads the recordCallback field when each event arrives, so that field is shared state that the
 * latest startRecord2 call replaces. The stop, pause, resume, audio and local-saving methods
 * forward straight to GameCastMgr.
 */
package com.samsung.android.game.gamelive;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.ixdeno.gamecastlib.GameCastError;
import com.ixdeno.gamecastlib.GameCastMgr;
import com.ixdeno.gamecastlib.ICallback;
import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionData;
import com.sec.lvb.manager.ILVBManager;

import java.util.Locale;

public final class ScreenRecorder {

	private static ScreenRecorder instance = null;

	private Context context = null;
	private String logTag = "GameLive-GameCast";
	private WindowManager windowManager = null;
	/**
	 * Set by each startRecord2 call and read by the callback adapter at event time, not captured
	 * when the adapter is built.
	 */
	private ScreenRecorder.RecordCallback recordCallback = null;

	/**
	 * onRecordResult gets 0 for every result routed through executeOnSuccess, including the
	 * storage, time-limit and network codes, and 1 for executeOnFail, together with the GameCast
	 * error code.
	 */
	public interface RecordCallback {
		public void onRecordResult(int success, int ErrorCode, String filename);
		public void onRecordInfo(int infoCode, int value);
	}

	private ScreenRecorder(Context context) {
		this.context = context;
		// The WindowManager comes from the first context only; later getInstance calls swap the
		// context but keep this manager.
		this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static ScreenRecorder getInstance(Context context) {
		if (null == instance) {
			synchronized (ScreenRecorder.class) {
				if (null == instance) {
					instance = new ScreenRecorder(context);
				}
			}
		}

		// Every call replaces the stored context, so startRecord2 passes GameCastMgr the context
		// from the most recent getInstance call.
		instance.context = context;

		return instance;
	}

	private int getDisplayRotation() {
		// Display rotation constants run from 0 to 3, so multiplying by 90 gives degrees; for
		// example, ROTATION_270 (3) becomes 270.
		return windowManager.getDefaultDisplay().getRotation() * 90;
	}

	private ICallback.GCMetadata buildMetadata(int rotation, int audioSource, String dstFileName) {
		ICallback.GCMetadata metadata = new ICallback.GCMetadata();
		metadata.dstFileName = dstFileName;
		metadata.showDeviceInfo = false;
		metadata.waterMark = true;
		metadata.timeLimit = 2398;
		metadata.keyframeInterval = 1;
		metadata.verbose = false;
		metadata.recScreen = true;
		metadata.dutyFreeSpace = 2000000.0f;

		// Each helper writes its own fields, and any flag that applyAudioSource leaves untouched
		// keeps whatever GCMetadata starts with.
		applyAudioSource(metadata, audioSource);
		applyScreenSize(metadata, rotation);
		applyBitrate(metadata);
		applyYvuFormat(metadata);

		return metadata;
	}

	private void applyYvuFormat(ICallback.GCMetadata metadata) {
		metadata.forceYVU = false;
	}

	private void applyBitrate(ICallback.GCMetadata metadata) {
		metadata.bitrate = 3000000;
	}

	private void applyAudioSource(ICallback.GCMetadata metadata, int audioSource) {
		// Code 0 sets the microphone flag only, 1 turns system audio on and the microphone off,
		// and 2 turns both on; any other value changes neither flag.
		switch (audioSource) {
			case 0:
				metadata.recMic = true;
				break;
			case 1:
				metadata.recMic = false;
				metadata.recSystemAudio = true;
				break;
			case 2:
				metadata.recMic = true;
				metadata.recSystemAudio = true;
				break;
			default:
				break;
		}
	}

	private void applyScreenSize(ICallback.GCMetadata metadata, int rotation) {
		// The base size is width by height; for upright rotations (0 or 180) the two are swapped,
		// so rotation 0 yields "720x1280" and rotation 90 yields "1280x720".
		String[] sizeParts = "1280x720".split("x");
		int vw = Integer.parseInt(sizeParts[0]);
		int vh = Integer.parseInt(sizeParts[1]);

		if (rotation == 0 || rotation == 180) {
			metadata.screenSize = String.format(Locale.US, "%dx%d", vh, vw);
		} else {
			metadata.screenSize = String.format(Locale.US, "%dx%d", vw, vh);
		}
	}

	public void startRecord2(String dstFileName, int audioSource, RecordCallback recordCallback, ICallback.GCMetadata metadata, ILVBManager lvbManager, MediaProjectionData mediaProjectionData) {
		int rotation = getDisplayRotation();
		this.recordCallback = recordCallback;

		// Supplied metadata is used as is, so dstFileName and audioSource are ignored in that
		// case.
		ICallback.GCMetadata gCMetadata = metadata;

		if (metadata == null) {
			gCMetadata = buildMetadata(rotation, audioSource, dstFileName);
		}

		ICallback icallback = new ICallback() {
			@Override
			public void executeOnSuccess(ICallback.GCMetadata metadata) {
				Log.i(logTag, "recorded error_code= " + metadata.errCode + " filename : " + metadata.dstFileName);
				// Each recognised code reports success flag 0 with that code; an errCode outside
				// these branches is logged but produces no RecordCallback call.
				if (metadata.errCode == GameCastError.NO_ERROR) {
					Log.e(logTag, "Create Recording File End :: " + System.currentTimeMillis());
					Log.e(logTag, "recorded error_code= [GameCastError.NO_ERROR]! filename : " + metadata.dstFileName);

					ScreenRecorder.this.recordCallback.onRecordResult(0, GameCastError.NO_ERROR, metadata.dstFileName);
				} else if (metadata.errCode == GameCastError.NOT_ENOUGHT_STORAGE) {
					Log.e(logTag, "recorded error_code= [GameCastError.NOT_ENOUGHT_STORAGE], filename : " + metadata.dstFileName);
					ScreenRecorder.this.recordCallback.onRecordResult(0, GameCastError.NOT_ENOUGHT_STORAGE, metadata.dstFileName);
				} else if (metadata.errCode == GameCastError.NOT_ENOUGHT_STORAGE_START) {
					Log.e(logTag, "recorded error_code= [GameCastError.NOT_ENOUGHT_STORAGE_START], filename : " + metadata.dstFileName);
					ScreenRecorder.this.recordCallback.onRecordResult(0, GameCastError.NOT_ENOUGHT_STORAGE_START, metadata.dstFileName);
				} else if (metadata.errCode == GameCastError.TIME_LIMIT_REACHED) {
					Log.e(logTag, "recorded error_code= [GameCastError.TIME_LIMIT_REACHED], filename : " + metadata.dstFileName);
					ScreenRecorder.this.recordCallback.onRecordResult(0, GameCastError.TIME_LIMIT_REACHED, metadata.dstFileName);
				} else if (metadata.errCode == GameCastError.STORAGE_LIMIT_REACHED) {
					Log.e(logTag, "recorded error_code= [GameCastError.STORAGE_LIMIT_REACHED], filename : " + metadata.dstFileName);
					ScreenRecorder.this.recordCallback.onRecordResult(0, GameCastError.STORAGE_LIMIT_REACHED, metadata.dstFileName);
				} else if (metadata.errCode == GameCastError.NO_NETWORK) {
					ScreenRecorder.this.recordCallback.onRecordResult(0, GameCastError.NO_NETWORK, metadata.dstFileName);
				}

			}

			@Override
			public void executeOnFail(ICallback.GCMetadata metadata) {
				Log.i(logTag, "executeOnFail cmd : " + metadata.errCode);
				// Failures report flag 1 and pass GameCast's error code through unchanged.
				ScreenRecorder.this.recordCallback.onRecordResult(1, metadata.errCode, metadata.dstFileName);
			}

			@Override
			public void executeOnInfo(int infoCode, int value) {
				Log.i(logTag, "executeOnInfo infoCode : " + infoCode + ", value=" + value);
				ScreenRecorder.this.recordCallback.onRecordInfo(infoCode, value);
			}
		};

		GameCastMgr.getInstance().startRecord(context, gCMetadata, icallback, lvbManager, mediaProjectionData);
	}

	public void stopRecord() {
		GameCastMgr manager = GameCastMgr.getInstance();
		// stopRecord does nothing when GameCastMgr.getInstance() returns null.
		if (manager != null)
			manager.stopRecord();
	}

	public void pauseRecord2() {
		GameCastMgr manager = GameCastMgr.getInstance();
		manager.pauseRecord();
	}

	public void resumeRecord2() {
		GameCastMgr manager = GameCastMgr.getInstance();
		manager.resumeRecord();
	}

	public void resetAudioState(boolean muted) {
		GameCastMgr manager = GameCastMgr.getInstance();
		manager.resetAudio(muted);
	}

	public void startLocalSaving() {
		GameCastMgr manager = GameCastMgr.getInstance();
		manager.startLocalFileSaving();
	}
}
