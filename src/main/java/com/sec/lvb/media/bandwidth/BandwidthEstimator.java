package com.sec.lvb.media.bandwidth;

import android.content.Context;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sec.lvb.media.ILVBMuxer;
import com.sec.lvb.media.LVBMuxer;
import com.sec.lvb.media.MediaUtils;
import com.sec.lvb.media.segment.EventRegistry;

import java.io.IOException;
import java.net.Socket;

/**
 * Fits the video bitrate to the measured upload throughput: RTMP send times from SrsFlvMuxer
 * (estimateBandwidth) or segment upload times from SegmentSender (estimate). It tells the
 * listener 1100 with a new bitrate, 911 when the network is too slow even for the lowest
 * bitrate, and 910 when the device has no network.
 */
public class BandwidthEstimator {
    private static final String TAG = MediaUtils.getLogTag(BandwidthEstimator.class);
    /** The lowest bitrate asked of the encoder; a throughput below it is a poor network. */
    private static final int MIN_BITRATE = 300000;

    private final Context context;
    /** The encoder's configured bitrate: the estimator never asks for more. */
    private final int maxBitrate;
    private int bitrate;
    private long bytes;
    private long timeUs;
    private LVBMuxer.OnInfoListener listener;

    /**
     * @param videoFormat the video track's format; its KEY_BIT_RATE is the starting and highest
     *                    bitrate
     * @param mode 0 for RTMP sends, 1 for segment uploads: the rules are the same, and so neither
     *             the mode nor the socket and segment length change them
     */
    public BandwidthEstimator(Socket socket, MediaFormat videoFormat, Context context, int mode, int segmentSec) {
        this.context = context;
        maxBitrate = videoFormat.getInteger(MediaFormat.KEY_BIT_RATE);
        bitrate = maxBitrate;
    }

    public void setOnInfoListener(LVBMuxer.OnInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Adds one send: bytes written in timeUs. It does no I/O itself; IOException is declared
     * for SrsFlvMuxer's send loop, whose catch (IOException) wraps this call.
     */
    public synchronized void addBandwidthMeasurement(int bytes, long timeUs, int count) throws IOException {
        this.bytes += bytes;
        this.timeUs += timeUs;
    }

    /** Applies the rules to the sends measured since the last call (RTMP). */
    public void estimateBandwidth() {
        long b;
        long t;
        synchronized (this) {
            b = bytes;
            t = timeUs;
            bytes = 0;
            timeUs = 0;
        }
        if (!networkAvailable()) {
            reportError(910, 0);
        } else if (t > 0) {
            adjust(b * 8 * 1000000 / t);
        }
    }

    /**
     * Applies the rules to the last segment upload (HTTP) if it is new. Returns whether an
     * update is still waiting: the result stays unread while there is no network.
     */
    public boolean estimate(EventRegistry registry) {
        if (!networkAvailable()) {
            reportError(910, 0);
            return registry.isUpdate();
        }
        if (registry.isUpdate() && registry.getResponseTime() > 0) {
            adjust(registry.getDataSize() * 8 * 1000 / registry.getResponseTime());
        }
        return false;
    }

    public void reportError(int what, int extra) {
        Log.i(TAG, "info " + what + " " + extra);
        if (listener != null) {
            listener.onInfo(ILVBMuxer.mMediaMuxer, what, extra);
        }
    }

    /**
     * Below the current bitrate: ask for 4/5 of the throughput, not less than MIN_BITRATE, and
     * report a poor network when even that is too much. At 3/2 of the bitrate or more: raise it
     * by a fifth, up to the configured bitrate.
     */
    private void adjust(long throughput) {
        Log.i(TAG, "throughput " + throughput + " bit/s at bitrate " + bitrate);
        int next = bitrate;
        if (throughput < bitrate) {
            next = (int) Math.max(MIN_BITRATE, throughput * 4 / 5);
        } else if (throughput >= bitrate * 3L / 2) {
            next = Math.min(maxBitrate, bitrate * 6 / 5);
        }
        if (next != bitrate) {
            bitrate = next;
            reportError(1100, bitrate);
        }
        if (throughput < MIN_BITRATE) {
            reportError(911, (int) throughput);
        }
    }

    private boolean networkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
