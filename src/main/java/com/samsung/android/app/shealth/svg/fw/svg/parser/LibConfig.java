package com.samsung.android.app.shealth.svg.fw.svg.parser;

/**
 * Constants which are configurable while building the library.
 */
class LibConfig {
	/**
	 * A compile-time constant, so code guarded by it is dropped from the build while it is false.
	 */
	public static final boolean DEBUG = false;

}
