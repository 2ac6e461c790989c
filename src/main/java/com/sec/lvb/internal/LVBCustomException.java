package com.sec.lvb.internal;

/**
 * A failed broadcast task. The error code, when set, is the channel service's own code (for
 * Facebook the Graph error code, turned into an LVB error type by the caller); -1 means none.
 */
public class LVBCustomException extends Exception {
    private final int mErrorCode;

    public LVBCustomException(String message) {
        this(-1, message);
    }

    public LVBCustomException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
