package com.sec.lvb.media.rtmp.packet;

import java.io.IOException;
import java.io.OutputStream;

/** AMF0 null (marker 0x05); also what an undefined value (0x06) reads as. */
public class EmptyPacket extends RtmpPacket {

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        writeEmpty(out);
    }

    public static void writeEmpty(OutputStream out) throws IOException {
        out.write(0x05);
    }
}
