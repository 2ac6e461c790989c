/*
 * Decodes one AMF0 value by its marker byte, recursing into objects and ECMA arrays until each
 * ends with an empty name and 0x09. An unsupported marker raises IOException.
 */
package com.sec.lvb.media.rtmp.packet;

import com.sec.lvb.media.rtmp.ByteIo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Decodes one AMF0 value: number, boolean, string, object, null, undefined or ECMA array.
 */
public final class PacketReader {
    private PacketReader() {
    }

    public static RtmpPacket read(InputStream in) throws IOException {
        int marker = ByteIo.readByte(in);
        switch (marker) {
            case 0x00:
                // DataInputStream does not buffer, so it reads exactly the eight bytes of the
                // double from the shared stream.
                return new NumberPacket(new DataInputStream(in).readDouble());
            case 0x01:
                return new BooleanPacket(ByteIo.readByte(in) != 0);
            case 0x02:
                return new TextPacket(readUtf8(in));
            case 0x03:
                return readProperties(in, new ObjectPacket(false));
            case 0x05:
            case 0x06:
                // Null and undefined both become EmptyPacket, so re-encoding writes null.
                return new EmptyPacket();
            case 0x08:
                ByteIo.readInt(in); // count, a hint only: the end marker ends the array
                return readProperties(in, new ObjectPacket(true));
            default:
                throw new IOException("unsupported AMF0 marker " + marker);
        }
    }

    private static ObjectPacket readProperties(InputStream in, ObjectPacket object) throws IOException {
        while (true) {
            String name = readUtf8(in);
            // The empty name is read as a normal string, so its two zero length bytes are consumed
            // before checking the 0x09.
            if (name.isEmpty()) {
                if (ByteIo.readByte(in) != 0x09) throw new IOException("AMF0 object end expected");
                return object;
            }
            object.put(name, read(in));
        }
    }

    private static String readUtf8(InputStream in) throws IOException {
        // A 16-bit length prefix limits each string or name to 65535 bytes.
        byte[] b = new byte[ByteIo.readUInt16(in)];
        ByteIo.readFully(in, b, 0, b.length);
        return new String(b, StandardCharsets.UTF_8);
    }
}
