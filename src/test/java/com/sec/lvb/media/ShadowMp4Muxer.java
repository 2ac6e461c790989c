/*
 * Stands in for MediaMuxer in Robolectric tests. Each track's samples are buffered in memory while
 * their bare bytes also go straight into the output file. stop then turns the buffers into a real
 * MP4 with an ffmpeg stream copy, which replaces the file's content. Video is buffered as an Annex
 * B stream that starts with ShadowSurfaceEncoder.parameterSets, and audio as ADTS frames, so
 * ffmpeg can read both as elementary streams. addTrack must come before any write to that track
 * index, and release calls stop if the muxer is still started.
 */
package com.sec.lvb.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's MP4 muxer (Robolectric's writes the bare samples): the samples go into the file as
 * they come, and stop puts them into an MP4 with ffmpeg, the H.264 track behind the parameter sets
 * of the device's encoder (ShadowSurfaceEncoder.parameterSets, which a device's encoder puts in its
 * output format) and the AAC track in ADTS frames. The file stays open until release, as on a
 * device: one deleted meanwhile is not made again.
 */
@Implements(MediaMuxer.class)
public class ShadowMp4Muxer {
    /**
     * Position in this list is the ADTS sampling frequency index, so 44100 Hz gives 4 and 48000 Hz
     * gives 3.
     */
    private static final List<Integer> RATES = Arrays.asList(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350);
    private RandomAccessFile file;
    private final List<MediaFormat> formats = new ArrayList<>();
    private final List<ByteArrayOutputStream> tracks = new ArrayList<>();
    private boolean started;
    private int videoFrames;
    private long firstVideoUs;
    private long lastVideoUs;

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        // Mode rw creates the file if it is missing, and setLength(0) drops any earlier content.
        file = new RandomAccessFile(path, "rw");
        file.setLength(0);
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        formats.add(format);
        tracks.add(new ByteArrayOutputStream());
        // Track indices run 0, 1, ... in the order formats are added, matching positions in
        // formats and tracks.
        return tracks.size() - 1;
    }

    @Implementation
    protected void start() {
        started = true;
    }

    @Implementation
    protected synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) throws IOException {
        byte[] sample = new byte[info.size];
        // duplicate() leaves the caller's buffer position untouched; the copy takes info.size
        // bytes starting at info.offset.
        data.duplicate().position(info.offset).get(sample);
        ByteArrayOutputStream out = tracks.get(track);
        MediaFormat format = formats.get(track);
        if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
            // Only the first video sample is preceded by the parameter sets; its timestamp and the
            // latest one give stop the frame rate.
            if (videoFrames++ == 0) {
                out.write(ShadowSurfaceEncoder.parameterSets);
                firstVideoUs = info.presentationTimeUs;
            }
            lastVideoUs = info.presentationTimeUs;
        } else {
            int length = sample.length + 7;
            int rate = RATES.indexOf(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Writes a 7-byte ADTS header with no CRC, the AAC LC profile and a frame length that
            // includes the header: a 100-byte mono 44.1 kHz sample gives length 107 and the bytes
            // FF F1 50 40 0D 7F FC.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) (0x40 | rate << 2 | channels >> 2),
                    (byte) ((channels & 3) << 6 | length >> 11), (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1F), (byte) 0xFC});
        }
        out.write(sample);
        // The file holds only the bare samples, without headers, until stop overwrites it.
        file.write(sample);
    }

    @Implementation
    protected synchronized void stop() throws IOException, InterruptedException {
        started = false;
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        List<File> temp = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).size() > 0) {
                File track = File.createTempFile("track", null);
                temp.add(track);
                Files.write(track.toPath(), tracks.get(i).toByteArray());
                boolean video = formats.get(i).getString(MediaFormat.KEY_MIME).startsWith("video/");
                // The frame rate is a fraction: 20 frames 100000 µs apart give 19000000/1900000,
                // that is 10 fps; with one frame or none, 10 is used. Only video inputs take it.
                String rate = videoFrames > 1 ? (videoFrames - 1) * 1000000L + "/" + (lastVideoUs - firstVideoUs) : "10";
                command.addAll(video ? Arrays.asList("-f", "h264", "-r", rate) : Arrays.asList("-f", "aac"));
                command.addAll(Arrays.asList("-i", track.getPath()));
            }
        }
        File mp4 = File.createTempFile("muxed", ".mp4");
        temp.add(mp4);
        command.addAll(Arrays.asList("-c", "copy", mp4.getPath()));
        // waitFor blocks until ffmpeg exits, so the MP4 is complete before it is copied.
        new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        // Truncating and rewinding first means none of the bare samples remain after the MP4.
        file.setLength(0);
        file.seek(0);
        file.write(Files.readAllBytes(mp4.toPath()));
        for (File f : temp) {
            f.delete();
        }
    }

    @Implementation
    protected void release() throws IOException, InterruptedException {
        // stop clears started, so a release after an explicit stop does not mux a second time.
        if (started) {
            stop();
        }
        file.close();
    }
}
