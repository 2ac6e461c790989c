package com.sec.lvb.media.rtmp.state;

/**
 * State shared by SrsFlvMuxer and RtmpPublisher for the one RTMP session of the process.
 */
public final class RtmpState {
    private RtmpState() {
    }

    /** Set by the muxer once connect and publish succeeded; cleared when the session ends. */
    public static volatile boolean connected;
    /** Set by the publisher when the server answers NetStream.Publish.Start. */
    public static volatile boolean publishPermitted;
    /**
     * Set by the publisher after it reconnected on its own: the muxer then rebases its
     * timestamps and sends the codec headers again.
     */
    public static volatile boolean mReconnectedVideo;
    public static volatile boolean mReconnectedAudio;
    public static volatile boolean mRestartedRTMP;
    /** Reconnect attempts made since the last success; the muxer clears it on start. */
    public static volatile int retryCount;
}
