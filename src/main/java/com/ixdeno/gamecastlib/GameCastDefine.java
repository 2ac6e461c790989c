/*
 * Groups constants for the recording code: audio option flags, audio source ids, per-option
 * values, and wait counts and sizes. Each holder class has a private constructor, so only its
 * static members are used.
 */
package com.ixdeno.gamecastlib;

import android.media.MediaRecorder;

import unnamed.AudioSourceCompat;
import unnamed.SeAudioSource;

public final class GameCastDefine {
	private GameCastDefine() {}
	
	public final static class AudioOption {
		private AudioOption() {}
		
		public final static int NONE = 0;
		public final static int PURE_MIC = 1;
		public final static int IN_APP_SOUND = 2;
		/**
		 * Bitwise OR of the two flags, 1 | 2 = 3, so INTEGRATE passes a mask test for both
		 * PURE_MIC and IN_APP_SOUND.
		 */
		public final static int INTEGRATE = PURE_MIC | IN_APP_SOUND;
	}

	public final static class AudioSource {
		private AudioSource() {}
		
	    public final static int MIC = MediaRecorder.AudioSource.MIC;
	    public final static int VOICE_RECOGNITION = MediaRecorder.AudioSource.VOICE_RECOGNITION;
	    /**
	     * These two values come from method calls when AudioSource is initialized. Unlike MIC,
	     * they are not compile-time constants and are not inlined into callers.
	     */
	    public final static int SEC_BARGEIN_DRIVING = SeAudioSource.getInputSource(7);
	    public final static int SYSTEM = AudioSourceCompat.getAudioSource(AudioSourceCompat.audioSource);
	}
	
	public static final class AudioTSDiff {
		private AudioTSDiff() {}
		
		public final static double PURE_MIC = 23219;
		public final static double IN_APP_SOUND = 21333;
		public final static double INTEGRATE = 21333;
	}

	/**
	 * Written as 2 * 1000, so the result is 2000.
	 */
	public final static int CIRCULAR_BUFFERING_TIME = 2 * 1000;
	public final static int CODEC_INPUT_WAIT_CNT = 20;
	public final static int CODEC_INPUT_WAIT_TIME = 5; //5ms * 20 = 100ms
	public final static int AUDIO_READ_THREAD_WAIT_CNT = 20;
	public final static int AUDIO_READ_THREAD_WAIT_TIME = 10; //10ms * 20 = 200ms
	public final static int AUDIO_READ_THREAD_SLEEP_TIME = 5;
	
	public final static int FRAME_RATE = 60;
	public final static int JITTER_BUFFER_SIZE = 60;
	
	public final static int AUDIO_BUFFER_SIZE = 1920;
}
