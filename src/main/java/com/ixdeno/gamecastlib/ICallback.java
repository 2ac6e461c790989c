/*
 * Declares the contract for reporting recording results and status codes back to a caller, along
 * with GCMetadata, a plain settings holder passed through those calls, and an empty checked
 * exception type.
 */
package com.ixdeno.gamecastlib;

public interface ICallback {
    void executeOnSuccess(GCMetadata metaData);

    void executeOnFail(GCMetadata metaData);

    void executeOnInfo(int status, int info);

    class GCException extends Exception {
        private static final long serialVersionUID = 6533859183699774785L;
    }

    /**
     * Every field is public with Java defaults of zero, false or null, so callers must set each
     * value they rely on.
     */
    class GCMetadata {
        public boolean recSystemAudio;
        public boolean recMic;
        public boolean showDeviceInfo;
        public boolean waterMark;
        public String mPackageName;
        public String screenSize;
        public int timeLimit;
        public String mURL;
        public String dstFileName;
        public boolean recScreen;
        public int bitrateMode;
        public int bitrate;
        public int keyframeInterval;
        public float dutyFreeSpace;
        public int errCode;
        public boolean isMute;
        public int displayId;
        public int displayFrameRate;
        public boolean verbose;
        public boolean forceYVU;
        public boolean recDisplay;
    }

}
