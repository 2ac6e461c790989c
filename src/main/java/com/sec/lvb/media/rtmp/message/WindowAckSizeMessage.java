/*
 * Carries the RTMP window acknowledgement size as a single int payload. It is read with
 * ByteIo.readInt on receipt and written with ByteIo.writeInt on send.
 */
package com.sec.lvb.media.rtmp.message;

import com.sec.lvb.media.rtmp.ByteIo;
import com.sec.lvb.media.rtmp.session.ConnectionProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WindowAckSizeMessage extends ChunkBase {
    private int windowAckSize;

    /**
     * Receiving constructor: the size stays 0 until readPayload runs.
     */
    public WindowAckSizeMessage(ChunkHeader header) {
        super(header);
    }

    public WindowAckSizeMessage(int windowAckSize, ConnectionProperties props) {
        // The compact type 2 header is chosen only when the connection properties already hold
        // this message type; otherwise a full type 0 header is used.
        super(new ChunkHeader(props.hasProperty(ChunkHeader.MessageType.WINDOW_ACKNOWLEDGEMENT_SIZE)
                ? ChunkHeader.Format.TYPE_2_RELATIVE_TIMESTAMP_ONLY : ChunkHeader.Format.TYPE_0_FULL,
                2,
                ChunkHeader.MessageType.WINDOW_ACKNOWLEDGEMENT_SIZE));
        this.windowAckSize = windowAckSize;
    }

    public int getWindowAckSize() {
        return windowAckSize;
    }

    @Override
    public void readPayload(InputStream in) throws IOException {
        windowAckSize = ByteIo.readInt(in);
    }

    @Override
    protected void writePayload(OutputStream out) throws IOException {
        ByteIo.writeInt(out, windowAckSize);
    }

    @Override
    public String toString() {
        return "RTMP Window Acknowledgment Size";
    }
}
