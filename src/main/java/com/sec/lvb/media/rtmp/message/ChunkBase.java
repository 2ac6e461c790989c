package com.sec.lvb.media.rtmp.message;

import com.sec.lvb.media.rtmp.session.ConnectionProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An RTMP message: a header and a payload that goes out split into chunks.
 */
public abstract class ChunkBase {
    protected ChunkHeader header;

    public ChunkBase(ChunkHeader header) {
        this.header = header;
    }

    public ChunkHeader getHeader() {
        return header;
    }

    /** Reads the payload of a whole message (header.getLength() bytes). */
    public abstract void readPayload(InputStream in) throws IOException;

    protected abstract void writePayload(OutputStream out) throws IOException;

    /**
     * Writes the message as chunks of at most chunkSize payload bytes: the first with the full
     * header, the others with a one-byte continuation header.
     */
    public void writeTo(OutputStream out, int chunkSize, ConnectionProperties props) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writePayload(body);
        byte[] payload = body.toByteArray();
        header.setLength(payload.length);
        header.writeTo(out, props);
        int pos = 0;
        while (true) {
            int n = Math.min(chunkSize, payload.length - pos);
            out.write(payload, pos, n);
            pos += n;
            if (pos >= payload.length) break;
            header.writeContinuation(out);
        }
    }
}
