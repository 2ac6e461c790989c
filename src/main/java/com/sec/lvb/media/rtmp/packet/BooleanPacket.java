/*
 * Encodes an AMF0 boolean as marker 0x01 followed by one byte, 1 for true and 0 for false.
 */
package com.sec.lvb.media.rtmp.packet;

import java.io.IOException;
import java.io.OutputStream;

/** AMF0 boolean (marker 0x01). */
public class BooleanPacket extends RtmpPacket {
    private final boolean value;

    public BooleanPacket(boolean value) {
        this.value = value;
    }

    @Override
    public int getSize() {
        return 2;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        out.write(0x01);
        out.write(value ? 1 : 0);
    }
}
