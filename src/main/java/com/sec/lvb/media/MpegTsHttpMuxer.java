/*
 * Adapts the ILVBMuxer interface to a SegmentSender, which builds MPEG-TS segments and uploads
 * them through the channel manager. addTrack sorts each format into video (100) or audio (101).
 * start begins the upload, and writeSampleData routes each sample by that index to the sender.
 */
package com.sec.lvb.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.media.segment.SegmentSender;

import java.nio.ByteBuffer;

/**
 * MPEG-TS segments uploaded over HTTP. The segments go through the channel manager
 * (ILVBManager.sendBroadcastDataToHttp), so the URL is not used.
 */
public class MpegTsHttpMuxer extends ILVBMuxer {
    private final SegmentSender sender;

    public MpegTsHttpMuxer(Context context, ILVBManager manager) {
        sender = new SegmentSender(context, manager);
    }

    @Override
    public int addTrack(MediaFormat format) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        // For example, "video/avc" and "video/hevc" are video. Any other MIME type, such as
        // "audio/mp4a-latm", is taken as audio.
        if (mime.contains("avc") || mime.contains("hevc")) {
            sender.setVideoTrack(format);
            return 100;
        }
        sender.setAudioTrack(format);
        return 101;
    }

    @Override
    public void setUrl(String url) {
    }

    @Override
    public void start() {
        sender.startUpload();
    }

    @Override
    public void start(int segmentDuration) {
        // The duration is handed over before startUpload. start() without an argument leaves the
        // sender's own setting.
        sender.setSegmentDuration(segmentDuration);
        sender.startUpload();
    }

    @Override
    public void stop() {
        sender.stop();
    }

    /**
     * Does nothing, so stop is the only call here that ends the sender's work.
     */
    @Override
    public void release() {
    }

    @Override
    public void setOnInfoListener(LVBMuxer.OnInfoListener listener) {
        super.setOnInfoListener(listener);
        // The sender gets the same listener, so its info codes reach the caller too.
        sender.setInfoListener(listener);
    }

    @Override
    public void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        writeSampleData(trackIndex, byteBuf, bufferInfo, null);
    }

    @Override
    public void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo, float[] transform) {
        // Any index other than 100, not just 101, is written as audio.
        if (trackIndex == 100) {
            sender.writeVideoSample2(byteBuf, bufferInfo, 100, transform);
        } else {
            sender.writeAudioSample2(byteBuf, bufferInfo, 101);
        }
    }
}
