package com.sec.lvb.media.segment.psi;

import com.sec.lvb.media.segment.pes.TsPacketizer;

import java.util.Arrays;

/**
 * Program tables of the TS segments, each one 188-byte packet: 1 the PAT (PID 0), 2 the PMT
 * (H.264 or HEVC video and ADTS AAC audio, PCR on the video PID), 3 a PCR-only packet on the
 * video PID. Sections end with a CRC-32/MPEG-2.
 */
public class PsiGenerator {
    public static final int PMT_PID = 0x1000;
    private static final PsiGenerator INSTANCE = new PsiGenerator();

    private final int[] counters = new int[4];

    public static PsiGenerator getInstance() {
        return INSTANCE;
    }

    /** A negative cc takes the next value of this generator's own counter for that table. */
    public synchronized byte[] generate(int kind, String videoMime, String audioMime, int cc) {
        byte[] p = new byte[188];
        Arrays.fill(p, (byte) 0xFF);
        int counter = (cc < 0 ? counters[kind]++ : cc) & 0x0F;
        p[0] = 0x47;
        if (kind == 3) {
            p[1] = (byte) (TsPacketizer.VIDEO_PID >> 8);
            p[2] = (byte) TsPacketizer.VIDEO_PID;
            p[3] = (byte) (0x20 | counter); // adaptation field only
            p[4] = (byte) 183;
            p[5] = 0x10; // PCR flag
            TsPacketizer.writePcr(p, 6, TsPacketizer.getInstance().getLastPcr());
            return p;
        }
        byte[] section;
        if (kind == 1) {
            p[1] = 0x40;
            p[2] = 0x00;
            section = section(0x00, new byte[]{0x00, 0x01, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID});
        } else {
            p[1] = (byte) (0x40 | PMT_PID >> 8);
            p[2] = (byte) PMT_PID;
            int vPid = TsPacketizer.VIDEO_PID;
            int aPid = TsPacketizer.AUDIO_PID;
            section = section(0x02, new byte[]{
                    (byte) (0xE0 | vPid >> 8), (byte) vPid, (byte) 0xF0, 0x00,
                    (byte) (videoMime.contains("hevc") ? 0x24 : 0x1B), (byte) (0xE0 | vPid >> 8), (byte) vPid, (byte) 0xF0, 0x00,
                    0x0F, (byte) (0xE0 | aPid >> 8), (byte) aPid, (byte) 0xF0, 0x00});
        }
        p[3] = (byte) (0x10 | counter);
        p[4] = 0; // pointer field
        System.arraycopy(section, 0, p, 5, section.length);
        return p;
    }

    /** A long-form section of program or stream 1, version 0, with its CRC. */
    private static byte[] section(int tableId, byte[] body) {
        int length = 5 + body.length + 4;
        byte[] s = new byte[3 + length];
        s[0] = (byte) tableId;
        s[1] = (byte) (0xB0 | length >> 8);
        s[2] = (byte) length;
        s[3] = 0x00;
        s[4] = 0x01;
        s[5] = (byte) 0xC1;
        System.arraycopy(body, 0, s, 8, body.length);
        int crc = crc32(s, s.length - 4);
        s[s.length - 4] = (byte) (crc >> 24);
        s[s.length - 3] = (byte) (crc >> 16);
        s[s.length - 2] = (byte) (crc >> 8);
        s[s.length - 1] = (byte) crc;
        return s;
    }

    /** CRC-32/MPEG-2: polynomial 0x04C11DB7, initial value all ones, no reflection. */
    private static int crc32(byte[] b, int len) {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (b[i] & 0xFF) << 24;
            for (int k = 0; k < 8; k++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }
}
