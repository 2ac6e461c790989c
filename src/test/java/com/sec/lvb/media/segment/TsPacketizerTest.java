/*
 * Checks the MPEG transport stream writer from end to end. PsiGenerator builds the table packets,
 * and TsPacketizer cuts elementary-stream bytes into 188-byte packets. The packets are first
 * inspected byte by byte, then written to a temp file that MediaFixtures.probe reads back for
 * codec names and timestamps. The counters field carries each stream's continuity counter across
 * packetize calls within one test, so successive access units on a PID keep counting on from each
 * other.
 */
package com.sec.lvb.media.segment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sec.lvb.media.MediaFixtures;
import com.sec.lvb.media.segment.pes.TsPacketizer;
import com.sec.lvb.media.segment.psi.PsiGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TsPacketizerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * One single-element counter per stream, indexed by streamId minus 100, so stream 100 uses row
     * 0 and stream 101 uses row 1; JUnit builds a new instance per test, so each test starts both
     * at zero.
     */
    private final byte[][] counters = new byte[2][1];

    @Test
    public void psiTablesAreSinglePacketsWithTheirPids() {
        byte[] pat = PsiGenerator.getInstance().generate(1, "video/avc", "audio/mp4a-latm", 0);
        // what ffmpeg writes for the same program (stream 1, program 1, PMT on PID 0x1000), CRC included
        assertArrayEquals(bytes(0x47, 0x40, 0x00, 0x10, 0x00, 0x00, 0xB0, 0x0D, 0x00, 0x01, 0xC1, 0x00, 0x00,
                0x00, 0x01, 0xF0, 0x00, 0x2A, 0xB1, 0x04, 0xB2), Arrays.copyOf(pat, 21));
        // Each table is exactly one packet, and the space after the section is filled with 0xFF
        // through byte 187.
        assertEquals(188, pat.length);
        assertEquals((byte) 0xFF, pat[187]);

        byte[] pmt = PsiGenerator.getInstance().generate(2, "video/hevc", "audio/mp4a-latm", 5);
        assertArrayEquals(bytes(0x47, 0x50, 0x00, 0x15, 0x00, 0x02, 0xB0, 0x17, 0x00, 0x01, 0xC1, 0x00, 0x00,
                0xE1, 0x00, 0xF0, 0x00, 0x24, 0xE1, 0x00, 0xF0, 0x00, 0x0F, 0xE1, 0x01, 0xF0, 0x00), Arrays.copyOf(pmt, 27));

        byte[] pcr = PsiGenerator.getInstance().generate(3, "video/avc", "audio/mp4a-latm", 2);
        assertArrayEquals(bytes(0x47, 0x01, 0x00, 0x22, 183, 0x10), Arrays.copyOf(pcr, 6));
        assertEquals(188, pcr.length);
    }

    @Test
    public void accessUnitsBecomePacketsThatFfprobeReads() throws Exception {
        List<byte[]> nals = MediaFixtures.nalUnits();
        List<byte[]> adts = MediaFixtures.adtsFrames();
        ByteArrayOutputStream ts = new ByteArrayOutputStream();
        ts.write(PsiGenerator.getInstance().generate(1, "video/avc", "audio/mp4a-latm", -1));
        ts.write(PsiGenerator.getInstance().generate(2, "video/avc", "audio/mp4a-latm", 0));

        // the first IDR access unit with its parameter sets, at 1 s
        byte[] idr = MediaFixtures.annexB(nals.get(0), nals.get(1), nals.get(2));
        // The timestamp argument is in microseconds: 1000000 µs comes back from pts() below as
        // 90000 ticks of the 90 kHz clock.
        List<byte[]> packets = packetize(idr, 100, 1000000);
        byte[] first = packets.get(0);
        assertEquals(0x47, first[0]);
        assertEquals(0x41, first[1]); // payload start, PID 0x100
        assertEquals(0x00, first[2]);
        assertEquals(0x30, first[3] & 0xF0); // adaptation field and payload
        assertEquals(7, first[4]); // flags and PCR
        assertEquals(0x10, first[5]);
        // Bytes 4 to 11 are the adaptation field (the length byte 7 plus its seven bytes), so the
        // PES start code sits at bytes 12 to 15 and the PTS starts at byte 21.
        assertArrayEquals(bytes(0x00, 0x00, 0x01, 0xE0), Arrays.copyOfRange(first, 12, 16));
        assertEquals(90000, pts(first, 21));
        byte[] last = packets.get(packets.size() - 1);
        assertEquals(0x01, last[1]); // no payload start on the next packets
        assertEquals(0x30, last[3] & 0xF0); // stuffed up to 188 bytes
        // The last packet ends exactly on the access unit's last byte, so any padding sits in its
        // adaptation field ahead of the payload.
        assertArrayEquals(Arrays.copyOfRange(idr, idr.length - 10, idr.length), Arrays.copyOfRange(last, 178, 188));
        for (byte[] p : packets) ts.write(p);

        long videoUs = 1100000;
        // Four more access units, 100 ms apart from 1.1 s, continue on the same PID and counter.
        for (int i = 3; i < 7; i++, videoUs += 100000) {
            for (byte[] p : packetize(MediaFixtures.annexB(nals.get(i)), 100, videoUs)) ts.write(p);
        }
        byte[] audio = packetize(adts.get(0), 101, 1000000).get(0);
        assertEquals(0x41, audio[1]); // PID 0x101
        assertEquals(0x01, audio[2]);
        // The audio payload begins after the 4-byte header, the adaptation-field length byte and
        // the audio[4] bytes of that field.
        assertArrayEquals(bytes(0x00, 0x00, 0x01, 0xC0), Arrays.copyOfRange(audio, 4 + 1 + audio[4], 4 + 1 + audio[4] + 4));
        ts.write(audio);

        File file = tmp.newFile("segment.ts");
        Files.write(file.toPath(), ts.toByteArray());
        // Every write above is a whole 188-byte packet, so the stream length must be a multiple of
        // 188.
        assertEquals(0, ts.size() % 188);
        // the PMT's stream types name the codecs (listed once more under the program)
        assertEquals(List.of("h264", "aac"), MediaFixtures.probe(file, "mpegts", "stream=codec_name").subList(0, 2));
        List<String> timestamps = MediaFixtures.probe(file, "mpegts", "packet=codec_type,pts");
        // The list is sorted as strings, so video,108000 comes before video,90000; the five video
        // values are 1.0 s to 1.4 s times 90000, for example 1.1 s gives 99000.
        Collections.sort(timestamps);
        assertEquals(List.of("audio,90000", "video,108000", "video,117000", "video,126000", "video,90000", "video,99000"), timestamps);
    }

    /** The TS packets of one access unit, as SegmentSender cuts them. */
    private List<byte[]> packetize(byte[] es, int streamId, long ptsUs) {
        List<byte[]> packets = new ArrayList<>();
        byte[] cc = counters[streamId - 100];
        // Each pass builds one packet from offset, advances by the packetizer's per-packet payload
        // size and bumps the stream's counter; the stored byte simply wraps past 127.
        for (int offset = 0; offset < es.length; offset += TsPacketizer.getInstance().getPacketSize()) {
            byte[] p = new byte[188];
            TsPacketizer.getInstance().packetize(p, es, streamId, cc[0]++, offset, ptsUs, null);
            packets.add(p);
        }
        return packets;
    }

    /**
     * Rebuilds the 33-bit timestamp from five bytes, dropping the marker bit at the low end of
     * bytes 0, 2 and 4; a packet stamped at 1 s gives 90000.
     */
    private static long pts(byte[] p, int i) {
        return ((long) (p[i] & 0x0E) << 29) | ((p[i + 1] & 0xFF) << 22) | ((p[i + 2] & 0xFE) << 14)
                | ((p[i + 3] & 0xFF) << 7) | ((p[i + 4] & 0xFE) >> 1);
    }

    /**
     * Narrows int literals to bytes so that values above 0x7F can be written unsigned.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }
}
