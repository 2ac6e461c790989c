package com.sec.lvb.media.segment.pes;

/**
 * Cuts a PES packet (an access unit with its PES header) into 188-byte MPEG-TS packets, one per
 * call: stream 100 (video) on PID 0x100, any other (audio) on PID 0x101.
 */
public class TsPacketizer {
    public static final int VIDEO_PID = 0x100;
    public static final int AUDIO_PID = 0x101;
    private static final TsPacketizer INSTANCE = new TsPacketizer();

    private int packetSize;
    private long lastPcr;

    public static TsPacketizer getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the TS packet that carries es from offset on into out (188 bytes). The first packet
     * (offset 0) starts the PES header with the PTS (90 kHz) and, for video, carries the PCR and
     * the transform as private data in its adaptation field. The last packet is filled up with
     * adaptation-field stuffing.
     */
    public synchronized void packetize(byte[] out, byte[] es, int streamId, byte cc, int offset, long ptsUs, float[] transform) {
        boolean video = streamId == 100;
        boolean first = offset == 0;
        boolean pcr = first && video;
        boolean priv = first && transform != null;
        long pts = ptsUs * 9 / 100;
        int pid = video ? VIDEO_PID : AUDIO_PID;

        int fields = pcr || priv ? 1 + (pcr ? 6 : 0) + (priv ? 1 + 4 * transform.length : 0) : 0;
        int pesHeader = first ? 14 : 0;
        int room = 184 - pesHeader - (fields > 0 ? 1 + fields : 0);
        packetSize = Math.min(room, es.length - offset);
        int adaptation = (fields > 0 ? 1 + fields : 0) + room - packetSize;

        int i = 0;
        out[i++] = 0x47;
        out[i++] = (byte) ((first ? 0x40 : 0) | (pid >> 8));
        out[i++] = (byte) pid;
        out[i++] = (byte) ((adaptation > 0 ? 0x30 : 0x10) | (cc & 0x0F));
        if (adaptation > 0) {
            int end = i + adaptation;
            out[i++] = (byte) (adaptation - 1);
            if (adaptation > 1) {
                out[i++] = (byte) ((pcr ? 0x10 : 0) | (priv ? 0x02 : 0));
                if (pcr) {
                    lastPcr = pts;
                    i = writePcr(out, i, pts);
                }
                if (priv) {
                    out[i++] = (byte) (4 * transform.length);
                    for (float f : transform) {
                        int bits = Float.floatToIntBits(f);
                        out[i++] = (byte) (bits >> 24);
                        out[i++] = (byte) (bits >> 16);
                        out[i++] = (byte) (bits >> 8);
                        out[i++] = (byte) bits;
                    }
                }
                while (i < end) out[i++] = (byte) 0xFF;
            }
        }
        if (first) {
            int pesLength = es.length + 8;
            out[i++] = 0;
            out[i++] = 0;
            out[i++] = 1;
            out[i++] = (byte) (video ? 0xE0 : 0xC0);
            out[i++] = (byte) (pesLength > 0xFFFF ? 0 : pesLength >> 8);
            out[i++] = (byte) (pesLength > 0xFFFF ? 0 : pesLength);
            out[i++] = (byte) 0x80;
            out[i++] = (byte) 0x80; // PTS only
            out[i++] = 5;
            out[i++] = (byte) (0x21 | ((pts >> 29) & 0x0E));
            out[i++] = (byte) (pts >> 22);
            out[i++] = (byte) (((pts >> 14) & 0xFE) | 1);
            out[i++] = (byte) (pts >> 7);
            out[i++] = (byte) (((pts << 1) & 0xFE) | 1);
        }
        System.arraycopy(es, offset, out, i, packetSize);
    }

    /** Payload bytes of es that the last packetize call used. */
    public synchronized int getPacketSize() {
        return packetSize;
    }

    /** The PCR (90 kHz base) of the last video packet that carried one. */
    public synchronized long getLastPcr() {
        return lastPcr;
    }

    /** Writes a PCR of the given 90 kHz base and no extension; returns the next index. */
    public static int writePcr(byte[] out, int i, long base) {
        out[i++] = (byte) (base >> 25);
        out[i++] = (byte) (base >> 17);
        out[i++] = (byte) (base >> 9);
        out[i++] = (byte) (base >> 1);
        out[i++] = (byte) (((base & 1) << 7) | 0x7E);
        out[i++] = 0;
        return i;
    }
}
