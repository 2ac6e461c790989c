/*
 * Turns a Resolution choice into recording settings by copying one row of the presets table into
 * fields: the enum's ordinal picks the row, and the index fields name its columns. After
 * construction, width and height can be replaced through setters, and logOptions writes every
 * setting to the log in one line.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.media.MediaRecorder;

import com.samsung.android.game.gamelive.R;

/**
 *  Recording module parameters
 */
public class MediaRecorderOptions {

	/**
	 * Declaration order matters: a constant's ordinal selects its presets row, so reordering or
	 * inserting constants changes the settings each resolution gets. getLabel maps each constant
	 * to its localized quality label.
	 */
	public static enum Resolution {
		RES_1080p_1920x1080, RES_720p_1280x720, RES_540p_960x540, RES_480p_854x480;

		public String getLabel(Context context) {
			switch (this) {
				case RES_1080p_1920x1080:
					return context.getString(R.string.DREAM_GLS_OPT_ULTRA_ABB);
				case RES_720p_1280x720:
					return context.getString(R.string.DREAM_GLS_OPT_HIGH_ABB);
				case RES_540p_960x540:
					return context.getString(R.string.DREAM_GLS_OPT_MEDIUM_ABB);
				case RES_480p_854x480:
					return context.getString(R.string.DREAM_GLS_OPT_LOW_ABB);
			}
			// Java needs a return after a switch over an enum; with all four constants handled,
			// this line is not reached.
			return "";
		};

		
	}

	/**
	 * Columns follow the order in the comment below. Example: RES_540p_960x540 has ordinal 2, so
	 * it takes row 2, which gives 60 fps, 960x540, 2,000,000 bit/s H.264 video and 256,000 bit/s
	 * two-channel AAC audio at 48,000 Hz.
	 */
	private int[][] presets = new int[][] {
		// videoFrameRate, videoWidth, videoHeight, videoEncodingBitRate,
		// videoEncoder,
		// videoOutputFormat, audioEncodingBitRate, audioChannels,
		// audioSamplingRate,
		// audioEncoder, durationInterval, fileSizeInterval
		{ 60, 1920, 1080, 6000000, MediaRecorder.VideoEncoder.H264, 100, 256000, 2, 48000, MediaRecorder.AudioEncoder.AAC, 500, 716800 },
		{ 60, 1280, 720, 3000000, MediaRecorder.VideoEncoder.H264, 100, 256000, 2, 48000, MediaRecorder.AudioEncoder.AAC, 500, 512000 },
		{ 60, 960, 540, 2000000, MediaRecorder.VideoEncoder.H264, 100, 256000, 2, 48000, MediaRecorder.AudioEncoder.AAC, 500, 51200 },
		{ 60, 854, 480, 1500000, MediaRecorder.VideoEncoder.H264, 100, 256000, 2, 48000, MediaRecorder.AudioEncoder.AAC, 500, 204800 },

		{ 30, 400, 720, 600000, MediaRecorder.VideoEncoder.H264, 100, 64000, 1, 44100, MediaRecorder.AudioEncoder.AAC, 500, 716800 },
		{ 30, 400, 720, 1000000, MediaRecorder.VideoEncoder.H264, 100, 64000, 1, 44100, MediaRecorder.AudioEncoder.AAC, 500, 512000 },
		{ 30, 400, 720, 1500000, MediaRecorder.VideoEncoder.H264, 100, 64000, 1, 44100, MediaRecorder.AudioEncoder.AAC, 500, 307200 },
		{ 30, 400, 720, 2500000, MediaRecorder.VideoEncoder.H264, 100, 64000, 1, 44100, MediaRecorder.AudioEncoder.AAC, 500, 102400 }
	};

	/**
	 * Column positions within each presets row; they must stay in step with the table's column
	 * order.
	 */
	private int frameRateIndex = 0;
	private int widthIndex = 1;
	private int heightIndex = 2;
	private int videoBitRateIndex = 3;
	private int videoEncoderIndex = 4;
	private int outputFormatIndex = 5;
	private int audioBitRateIndex = 6;
	private int audioChannelsIndex = 7;
	private int audioSampleRateIndex = 8;
	private int audioEncoderIndex = 9;
	private int durationIntervalIndex = 10;
	private int fileSizeIntervalIndex = 11;

	private int videoFrameRate;
	private int videoWidth;
	private int videoHeight;
	private int videoEncodingBitRate;
	private int videoEncoder;
	private int videoOutputFormat;
	private int audioEncodingBitRate;
	private int audioChannels;
	private int audioSamplingRate;
	private int durationInterval;
	private int fileSizeInterval;

	private int audioEncoder;

	/**
	 * Each field reads presets[ordinal][column]; for example, RES_1080p_1920x1080 (ordinal 0)
	 * gives a 1920x1080 frame at 6,000,000 bit/s.
	 */
	public MediaRecorderOptions(Resolution resolution) {
		this.videoFrameRate = presets[resolution.ordinal()][frameRateIndex];
		this.videoWidth = presets[resolution.ordinal()][widthIndex];
		this.videoHeight = presets[resolution.ordinal()][heightIndex];
		this.videoEncodingBitRate = presets[resolution.ordinal()][videoBitRateIndex];
		this.videoEncoder = presets[resolution.ordinal()][videoEncoderIndex];
		this.videoOutputFormat = presets[resolution.ordinal()][outputFormatIndex];
		this.audioEncodingBitRate = presets[resolution.ordinal()][audioBitRateIndex];
		this.audioChannels = presets[resolution.ordinal()][audioChannelsIndex];
		this.audioSamplingRate = presets[resolution.ordinal()][audioSampleRateIndex];
		this.audioEncoder = presets[resolution.ordinal()][audioEncoderIndex];
		this.durationInterval = presets[resolution.ordinal()][durationIntervalIndex];
		this.fileSizeInterval = presets[resolution.ordinal()][fileSizeIntervalIndex];
	}
	
	/**
	 * Includes settings that have no getter, such as the audio and encoder values, so in this
	 * class the log is the only place they show up.
	 */
	public void logOptions() {
		AppLog.info("GameLive-MediaRecorderOptions", "MediaRecorderOptions are: {" +
				"videoFrameRate=" + videoFrameRate + ", " +
				"videoWidth=" + videoWidth + ", " +
				"videoHeight=" + videoHeight + ", " +
				"videoEncodingBitRate=" + videoEncodingBitRate + ", " +
				"videoEncoder=" + videoEncoder + ", " +
				"videoOutputFormat=" + videoOutputFormat + ", " +
				"audioEncodingBitRate=" + audioEncodingBitRate + ", " +
				"audioChannels=" + audioChannels + ", " + 
				"audioSamplingsRate=" + audioSamplingRate + ", " +
				"audioEncoder=" + audioEncoder + ", " +
				"durationInterval=" + durationInterval + ", " +
				"fileSizeInterval=" + fileSizeInterval + " }"
				);
	}

	/**
	 * Replaces only the frame height; the bit rate and the other preset values stay as the
	 * constructor set them.
	 */
	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoFrameRate() {
		return videoFrameRate;
	}

	public int getVideoEncodingBitRate() {
		return videoEncodingBitRate;
	}

}
