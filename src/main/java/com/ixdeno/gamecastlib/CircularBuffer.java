package com.ixdeno.gamecastlib;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * A ring of encoded samples between a codec callback and the muxer writer: add copies a sample
 * in, getTailChunk hands out the oldest one in place and removeTail frees it. A sample is never
 * split across the end of the ring. The ring holds spanMs of the format's bitrate and can grow
 * to four times that.
 */
public class CircularBuffer {
    private static final int MAX_GROWTH = 4;

    private final int maxCapacity;
    private ByteBuffer ring;
    private int head;
    private final ArrayDeque<MediaCodec.BufferInfo> chunks = new ArrayDeque<MediaCodec.BufferInfo>();

    public CircularBuffer(MediaFormat format, int spanMs) {
        int capacity = (int) ((long) format.getInteger(MediaFormat.KEY_BIT_RATE) / 8 * spanMs / 1000);
        ring = ByteBuffer.allocate(capacity);
        maxCapacity = capacity * MAX_GROWTH;
    }

    /**
     * Copies info.size bytes from info.offset of data. Returns the number of samples held, or -1
     * when the sample does not fit now.
     */
    public synchronized int add(ByteBuffer data, MediaCodec.BufferInfo info) {
        int at = place(info.size);
        if (at < 0) return -1;
        ByteBuffer src = data.duplicate();
        src.limit(info.offset + info.size).position(info.offset);
        ByteBuffer dst = ring.duplicate();
        dst.position(at);
        dst.put(src);
        MediaCodec.BufferInfo chunk = new MediaCodec.BufferInfo();
        chunk.set(at, info.size, info.presentationTimeUs, info.flags);
        chunks.addLast(chunk);
        head = at + info.size;
        return chunks.size();
    }

    /** Where a sample of size bytes goes, or -1. */
    private int place(int size) {
        if (chunks.isEmpty()) {
            return size <= ring.capacity() ? 0 : -1;
        }
        int tail = chunks.peekFirst().offset;
        if (head > tail) { // free space after the newest sample and before the oldest
            if (size <= ring.capacity() - head) return head;
            return size <= tail ? 0 : -1;
        }
        return size <= tail - head ? head : -1; // wrapped: free space between them
    }

    /** Doubles the ring, keeping the samples it holds; false once it reached its largest size. */
    public synchronized boolean increaseSize() {
        if (ring.capacity() * 2 > maxCapacity) return false;
        ByteBuffer bigger = ByteBuffer.allocate(ring.capacity() * 2);
        int at = 0;
        for (MediaCodec.BufferInfo chunk : chunks) {
            ByteBuffer src = ring.duplicate();
            src.limit(chunk.offset + chunk.size).position(chunk.offset);
            bigger.position(at);
            bigger.put(src);
            chunk.offset = at;
            at += chunk.size;
        }
        ring = bigger;
        head = at;
        return true;
    }

    /**
     * The oldest sample: a buffer at position 0 whose limit is its size. info gets its offset
     * (0), size, time and flags.
     */
    public synchronized ByteBuffer getTailChunk(MediaCodec.BufferInfo info) {
        MediaCodec.BufferInfo chunk = chunks.peekFirst();
        if (chunk == null) return null;
        info.set(0, chunk.size, chunk.presentationTimeUs, chunk.flags);
        ByteBuffer view = ring.duplicate();
        view.limit(chunk.offset + chunk.size).position(chunk.offset);
        return view.slice();
    }

    public synchronized void removeTail() {
        chunks.pollFirst();
    }
}
