/*
 * Builds and encodes AMF0 objects and ECMA arrays. Properties are written in insertion order, and
 * put returns this so calls chain.
 */
package com.sec.lvb.media.rtmp.packet;

import com.sec.lvb.media.rtmp.ByteIo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** AMF0 object (marker 0x03) or ECMA array (0x08): named values ended by 00 00 09. */
public class ObjectPacket extends RtmpPacket {
    private final Map<String, RtmpPacket> properties = new LinkedHashMap<String, RtmpPacket>();
    private final boolean ecmaArray;

    public ObjectPacket(boolean ecmaArray) {
        this.ecmaArray = ecmaArray;
    }

    public ObjectPacket put(String name, RtmpPacket value) {
        // Putting an existing name replaces its value but keeps its original position.
        properties.put(name, value);
        return this;
    }

    public RtmpPacket get(String name) {
        return properties.get(name);
    }

    @Override
    public int getSize() {
        // Marker, optional 4-byte count and 3-byte end marker. An object holding only "app" set to
        // "live" is 1 + 3 + (2 + 3 + 7) = 16 bytes.
        int size = 1 + (ecmaArray ? 4 : 0) + 3;
        for (Map.Entry<String, RtmpPacket> e : properties.entrySet()) {
            size += 2 + e.getKey().getBytes(StandardCharsets.UTF_8).length + e.getValue().getSize();
        }
        return size;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        out.write(ecmaArray ? 0x08 : 0x03);
        if (ecmaArray) {
            ByteIo.writeInt(out, properties.size());
        }
        for (Map.Entry<String, RtmpPacket> e : properties.entrySet()) {
            TextPacket.writeUtf8(out, e.getKey());
            e.getValue().write(out);
        }
        // An empty name (two zero bytes) followed by 0x09.
        ByteIo.writeUInt24(out, 0x000009);
    }
}
