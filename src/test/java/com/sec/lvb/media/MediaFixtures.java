package com.sec.lvb.media;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;

import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionData;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** Adds test.h264 (SPS in csd-0, PPS in csd-1) and test.aac as an encoder's output formats. */
    public static void addTracks(LVBMuxer muxer) throws IOException {
        List<byte[]> nals = nalUnits();
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 32, 32);
        video.setInteger(MediaFormat.KEY_BIT_RATE, 200000);
        video.setByteBuffer("csd-0", ByteBuffer.wrap(annexB(nals.get(0))));
        video.setByteBuffer("csd-1", ByteBuffer.wrap(annexB(nals.get(1))));
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        audio.setByteBuffer("csd-0", ByteBuffer.wrap(audioSpecificConfig(adtsFrames().get(0))));
        assertEquals(100, muxer.addTrack(video));
        assertEquals(101, muxer.addTrack(audio));
    }

    /**
     * Writes test.h264's access units (parameter sets only in the format) with test.aac's frames
     * between them, from startUs on, looped; the last frame is video.
     */
    public static void feed(LVBMuxer muxer, int loops, long startUs) throws IOException {
        List<byte[]> adts = adtsFrames();
        long videoUs = startUs;
        long audioUs = startUs;
        int a = 0;
        for (int loop = 0; loop < loops; loop++) {
            for (byte[] nal : nalUnits()) {
                int type = nal[0] & 0x1F;
                if (type == 7 || type == 8) continue;
                for (; audioUs <= videoUs; a++, audioUs += 1024 * 1000000L / 44100) {
                    byte[] frame = adts.get(a % adts.size());
                    write(muxer, 101, slice(frame, 7, frame.length), audioUs, 0);
                }
                write(muxer, 100, annexB(nal), videoUs, type == 5 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                videoUs += 100000;
            }
        }
    }

    private static void write(LVBMuxer muxer, int track, byte[] data, long ptsUs, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, data.length, ptsUs, flags);
        muxer.writeSampleData(track, ByteBuffer.wrap(data), info);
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

    /**
     * The device's microphone, which gives silence in real time, its AAC encoder, which turns
     * each read into one of test.aac's frames, and its H.264 encoder, whose input buffers take
     * access units of up to 512 KB (ShadowSurfaceEncoder.encode).
     */
    public static void installDeviceCodecs() throws IOException {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        List<byte[]> adts = adtsFrames();
        AtomicInteger frame = new AtomicInteger();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            byte[] f = adts.get(frame.getAndIncrement() % adts.size());
            out.put(f, 7, f.length - 7);
        }));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 19, 1 << 19,
                (in, out) -> out.put(in)));
    }

    /**
     * Streams test.h264 and test.aac through an FLV-over-RTMP muxer whose URL is set, as the
     * encoders hand out access units (parameter sets only in the formats), until all are sent.
     */
    public static void streamFlv(LVBMuxer muxer) throws Exception {
        addTracks(muxer);
        muxer.start();
        feed(muxer, 1, 0);
        // the last frame is video: once no video waits, everything is sent
        SrsFlvMuxer flv = (SrsFlvMuxer) ILVBMuxer.mMediaMuxer;
        for (int i = 0; i < 100 && flv.getPendingCounter().get() > 0; i++) Thread.sleep(50);
        assertEquals(0, flv.getPendingCounter().get());
    }

    /** Consent to screen capture as the system hands it out: a projection token in the result intent. */
    public static MediaProjectionData projectionConsent() {
        return new MediaProjectionData(projectionResult(), Activity.RESULT_OK);
    }

    /** The result intent of the system's capture consent when the user allows it. */
    public static Intent projectionResult() {
        Binder binder = new Binder();
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return binder;
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    return null;
                });
        binder.attachInterface(token, "android.media.projection.IMediaProjection");
        Intent data = new Intent();
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return data;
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
        private final File dir;
        private final File output;
        private final int port;

        public Receiver(File dir) throws Exception {
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = s.getLocalPort();
            }
            this.dir = dir;
            output = new File(dir, "received.flv");
            process = new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "warning", "-y", "-listen", "1",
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

        public File output() {
            return output;
        }

        public boolean isAlive() {
            return process.isAlive();
        }

        /**
         * The stream key a publisher sent, or null before one connects: ffmpeg takes any key and
         * warns that it is not the one in url().
         */
        public String publishedKey() throws IOException {
            Matcher m = Pattern.compile("Unexpected stream (\\S+), expecting").matcher(log(dir));
            return m.find() ? m.group(1) : null;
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
