/*
 * Holds an AMF0 string and writes it as marker 0x02 plus a 16-bit byte length and the UTF-8 bytes;
 * writeUtf8 also encodes ObjectPacket property names.
 */
package com.sec.lvb.media.rtmp.packet;

import com.sec.lvb.media.rtmp.ByteIo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** AMF0 string (marker 0x02). */
public class TextPacket extends RtmpPacket {
    private final String value;

    public TextPacket(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int getSize() {
        // "live" takes 1 + 2 + 4 = 7 bytes.
        return 1 + 2 + value.getBytes(StandardCharsets.UTF_8).length;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        out.write(0x02);
        writeUtf8(out, value);
    }

    /** A string without marker, as AMF0 writes strings and property names. */
    static void writeUtf8(OutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // The prefix counts UTF-8 bytes, not characters.
        ByteIo.writeUInt16(out, b.length);
        out.write(b);
    }
}
