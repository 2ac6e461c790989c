/*
 * Holds an AMF0 number and writes it as marker 0x00 followed by the eight big-endian bytes that
 * DataOutputStream produces for a double.
 */
package com.sec.lvb.media.rtmp.packet;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** AMF0 number (marker 0x00): a big-endian double. */
public class NumberPacket extends RtmpPacket {
    private final double value;

    public NumberPacket(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    @Override
    public int getSize() {
        // One marker byte plus eight bytes.
        return 9;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        out.write(0x00);
        new DataOutputStream(out).writeDouble(value);
    }
}
