/*
 * Defines integer status codes, with zero for success and negative values for failures. The codes
 * are grouped by input kind in blocks such as -10000 surface, -20000 mic, -30000 system audio and
 * -40000 camera. Composite codes add a block, a private base and a detail value.
 */
package com.ixdeno.gamecastlib;

public final class GameCastError {
	private GameCastError() {}
	
	public static final int INFO_POOR_NETWORK = -60005; 
	public static final int NO_ERROR = 0;
	public static final int NO_NETWORK = -60004;
	public static final int NOT_FOUND_PACKAGE_NAME = -1;
	public static final int SURFACE_INPUT = -10000;
	public static final int SURFACE_CODEC_ERROR = -10001;
	public static final int MIC_RECORD_INPUT = -20000;
	public static final int SYSTEM_AUDIO_INPUT = -30000;
	public static final int SYSTEM_AUDIO_IS_NOT_SUPPORTED = -39999;
	public static final int CAMERA_INPUT = -40000;
	public static final int CAMERA_NOT_SUPPORTED = -40001;
	public static final int CAMERA_INVALID_OPERATION = -40002;
	public static final int STAGEFRIGHT_INPUT = -90000;
	public static final int LOLLIPOP_MEDIA_RECORD_ERROR = -80000;
	public static final int LOLLIPOP_MEDIA_PROJECTION_IS_NULL = -80001;
	/**
	 * These bases are static but not final, so every code built from them below is computed at
	 * class initialization rather than being a compile-time constant. They must stay declared
	 * above their uses, since Java rejects such forward references in static initializers.
	 */
	private static int AUDIO_RECORD = -1000;
	private static int AUDIO_RECORD_INIT = -1100;
	private static int CODEC_INVALID_OPERATION = -2400;
	private static int INVALID_OPERATION = -38;
	private static int BAD_VALUE = -22;
	private static int NO_INIT = -19;
	private static int PERMISSION_DENIED = -1;
	/**
	 * Mic codes add the -20000 block to a base and a detail value, for example -1100 - 20000 - 38
	 * = -21138 here and -1000 - 20000 - 22 = -21022 for MIC_BAD_VALUE.
	 */
	public static final int MIC_INVALID_OPERATION = AUDIO_RECORD_INIT - 20000 + INVALID_OPERATION ;
	public static final int MIC_BAD_VALUE = AUDIO_RECORD - 20000 + BAD_VALUE;
	public static final int MIC_NO_INIT = AUDIO_RECORD - 20000 + NO_INIT;
	public static final int MIC_PERMISSION_DENIED = AUDIO_RECORD - 20000 + PERMISSION_DENIED;
	/**
	 * System audio codes use the -30000 block with the same details, for example -1000 - 30000 -
	 * 38 = -31038.
	 */
	public static final int SYSTEM_AUDIO_INVALID_OPERATION = AUDIO_RECORD - 30000 + INVALID_OPERATION ;
	public static final int SYSTEM_AUDIO_BAD_VALUE = AUDIO_RECORD - 30000 + BAD_VALUE;
	public static final int SYSTEM_AUDIO_NO_INIT = AUDIO_RECORD - 30000 + NO_INIT;
	public static final int SYSTEM_AUDIO_PERMISSION_DENIED = AUDIO_RECORD - 30000 + PERMISSION_DENIED;
	/**
	 * Sums three negatives: -90000 - 2400 - 38 = -92438.
	 */
	public static final int STAGEFRIGHT_INVALID_OPERATION = STAGEFRIGHT_INPUT + CODEC_INVALID_OPERATION + INVALID_OPERATION;
	public static final int NOT_ENOUGHT_STORAGE = -60000;
	public static final int NOT_ENOUGHT_STORAGE_START = -60005;
	public static final int NOT_ENOUGHT_TIME = -60002;
	public static final int STORAGE_LIMIT_REACHED = -60003;
	public static final int TIME_LIMIT_REACHED = -60001;
	
	/**
	 * Permission codes form their own block starting at -100000, one step per permission.
	 */
	public static final int PERMISSION = -100000;
	public static final int PERMISSION_SURFACE_FLINGER = -100001;
	public static final int PERMISSION_CAMERA = -100002;
	public static final int PERMISSION_RECORD_AUDIO = -100003;
	public static final int PERMISSION_WRITE_EXTERNAL_STORE = -100004;
	public static final int PERMISSION_CAPTUER_AUDIO_OUTPUT = -100005;
}
