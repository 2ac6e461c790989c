package com.sec.lvb.media.segment;

/**
 * The result of the last segment upload, handed from the upload callback to the bandwidth check.
 */
public class EventRegistry {
    private static final EventRegistry INSTANCE = new EventRegistry();

    private long responseTime;
    private long dataSize;
    private boolean update;

    public static EventRegistry getInstance() {
        return INSTANCE;
    }

    /** Upload time of the last segment in milliseconds. */
    public synchronized long getResponseTime() {
        return responseTime;
    }

    public synchronized void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    /** Size of the last segment in bytes. */
    public synchronized long getDataSize() {
        return dataSize;
    }

    public synchronized void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    /** Whether a result arrived that the bandwidth check has not read yet. */
    public synchronized boolean isUpdate() {
        return update;
    }

    public synchronized void setUpdate(boolean update) {
        this.update = update;
    }
}
