package com.sec.lvb.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test media, made once with ffmpeg:
 * test.h264: ffmpeg -f lavfi -i testsrc2=size=32x32:rate=10 -t 2 -c:v libx264 -profile:v baseline
 * -pix_fmt yuv420p -g 5 -bf 0 -crf 40 -bsf:v filter_units=remove_types=6 -f h264 (SPS and PPS
 * before each IDR);
 * test.aac: ffmpeg -f lavfi -i sine=frequency=440:sample_rate=44100 -t 1 -ac 1 -c:a aac -b:a 24k
 * -f adts.
 * And an RTMP receiver: ffmpeg listening on a free loopback port, recording what it gets.
 */
public final class MediaFixtures {
    private MediaFixtures() {
    }

    /** The NAL units of test.h264, without start codes. */
    public static List<byte[]> nalUnits() throws IOException {
        byte[] d = read("test.h264");
        List<byte[]> nals = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + 2 < d.length; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
                if (start >= 0) nals.add(slice(d, start, i > 0 && d[i - 1] == 0 ? i - 1 : i));
                start = i + 3;
            }
        }
        nals.add(slice(d, start, d.length));
        return nals;
    }

    /** The NAL units after 4-byte start codes, as an encoder hands out an access unit. */
    public static byte[] annexB(byte[]... nals) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] nal : nals) {
            out.write(new byte[]{0, 0, 0, 1}, 0, 4);
            out.write(nal, 0, nal.length);
        }
        return out.toByteArray();
    }

    /** The ADTS frames of test.aac (44.1 kHz mono), header included. */
    public static List<byte[]> adtsFrames() throws IOException {
        byte[] d = read("test.aac");
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < d.length; ) {
            int len = ((d[i + 3] & 0x03) << 11) | ((d[i + 4] & 0xFF) << 3) | ((d[i + 5] & 0xE0) >> 5);
            frames.add(slice(d, i, i + len));
            i += len;
        }
        return frames;
    }

    /** The AudioSpecificConfig (csd-0) that the ADTS header of a frame describes. */
    public static byte[] audioSpecificConfig(byte[] adts) {
        int profile = ((adts[2] & 0xC0) >> 6) + 1;
        int rate = (adts[2] & 0x3C) >> 2;
        int channels = ((adts[2] & 0x01) << 2) | ((adts[3] & 0xC0) >> 6);
        return new byte[]{(byte) ((profile << 3) | (rate >> 1)), (byte) (((rate & 1) << 7) | (channels << 3))};
    }

    public static byte[] slice(byte[] d, int from, int to) {
        byte[] b = new byte[to - from];
        System.arraycopy(d, from, b, 0, b.length);
        return b;
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = MediaFixtures.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** ffprobe's csv lines for the given -show_entries; format null lets ffprobe guess it. */
    public static List<String> probe(File file, String format, String entries) throws Exception {
        List<String> command = new ArrayList<>(List.of("ffprobe", "-v", "error"));
        if (format != null) command.addAll(List.of("-f", format));
        command.addAll(List.of("-show_entries", entries, "-of", "csv=p=0", file.getPath()));
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        List<String> lines = new ArrayList<>();
        for (String l : out.split("\n")) if (!l.trim().isEmpty()) lines.add(l.trim().replaceAll(",+$", ""));
        return lines;
    }

    /** ffmpeg -listen 1 on a free loopback port, copying the published stream into an FLV file. */
    public static final class Receiver implements AutoCloseable {
        private final Process process;
        private final File output;
        private final int port;

        public Receiver(File dir) throws Exception {
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = s.getLocalPort();
            }
            output = new File(dir, "received.flv");
            process = new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "error", "-y", "-listen", "1",
                    "-i", url(), "-c", "copy", output.getPath())
                    .redirectErrorStream(true).redirectOutput(new File(dir, "ffmpeg.log")).start();
            long deadline = System.currentTimeMillis() + 10000;
            while (!listening()) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("ffmpeg does not listen: " + log(dir));
                }
                Thread.sleep(50);
            }
        }

        public String url() {
            return "rtmp://127.0.0.1:" + port + "/live/test";
        }

        /** Waits until ffmpeg has closed the recording, then lists its streams' codecs, sorted. */
        public List<String> codecs() throws Exception {
            if (!process.waitFor(20, TimeUnit.SECONDS)) throw new IllegalStateException("ffmpeg still receiving");
            List<String> codecs = probe(output, "flv", "stream=codec_name");
            Collections.sort(codecs);
            return codecs;
        }

        private boolean listening() throws IOException {
            for (String line : Files.readAllLines(Paths.get("/proc/net/tcp"))) {
                String[] f = line.trim().split("\\s+");
                if (f[1].endsWith(String.format(":%04X", port)) && f[3].equals("0A")) return true;
            }
            return false;
        }

        private static String log(File dir) throws IOException {
            File f = new File(dir, "ffmpeg.log");
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        }

        @Override
        public void close() {
            process.destroyForcibly();
        }
    }
}
