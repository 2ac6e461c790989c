package com.sec.lvb.media.rtmp.session;

import com.sec.lvb.media.rtmp.message.ChunkHeader;

import java.util.HashMap;
import java.util.Map;

/**
 * What one direction of an RTMP connection has agreed on so far: chunk size, acknowledgement
 * window, bytes counted and acknowledged, and the last header on each chunk stream.
 */
public class ConnectionProperties {
    private final Map<Integer, ChunkHeader> lastHeaders = new HashMap<Integer, ChunkHeader>();
    private int chunkSize = 128;
    private int windowSize;
    private long bytes;
    private long acknowledged;

    /** True when the last header on some chunk stream was of this type. */
    public synchronized boolean hasProperty(ChunkHeader.MessageType type) {
        for (ChunkHeader h : lastHeaders.values()) {
            if (h.getMessageType() == type) return true;
        }
        return false;
    }

    public synchronized ChunkHeader getLastHeader(int chunkStreamId) {
        return lastHeaders.get(chunkStreamId);
    }

    public synchronized void setLastHeader(ChunkHeader header) {
        lastHeaders.put(header.getChunkStreamId(), header);
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    public long getBytes() {
        return bytes;
    }

    public void addBytes(long n) {
        bytes += n;
    }

    public long getAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(long acknowledged) {
        this.acknowledged = acknowledged;
    }
}
