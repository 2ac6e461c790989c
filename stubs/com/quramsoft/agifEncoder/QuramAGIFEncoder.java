/*
 * Stand-in for the Quram animated-GIF encoder (a vendor codec that no registry serves): hands the
 * work on to Glide's AnimatedGifEncoder, which writes a real GIF. Frames always start at the
 * origin and are quantized without dithering.
 */
package com.quramsoft.agifEncoder;

import android.graphics.Bitmap;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

public class QuramAGIFEncoder {

    private final AnimatedGifEncoder encoder = new AnimatedGifEncoder();

    public void setDelay(int ms) {
        encoder.setDelay(ms);
    }

    public void setDispose(int code) {
        encoder.setDispose(code);
    }

    public void setRepeat(int count) {
        encoder.setRepeat(count);
    }

    public void setGlobalSize(int width, int height) {
        encoder.setSize(width, height);
    }

    public void setSize(int width, int height) {
        encoder.setSize(width, height);
    }

    public void setDither(int dither) {
    }

    public void setPosition(int x, int y) {
    }

    public boolean start(String path) {
        return encoder.start(path);
    }

    public boolean addFrameTP(Bitmap frame) {
        return encoder.addFrame(frame);
    }

    public boolean finish() {
        return encoder.finish();
    }
}
