/*
 * Encodes and decodes RTMP chunk headers. writeTo picks the most compact format that still carries
 * every changed field, comparing against the last header sent on the same chunk stream in
 * ConnectionProperties and storing itself there. writeContinuation emits the one-byte header for
 * later chunks of the same message. readHeader reverses this, inheriting omitted fields from the
 * last header received on that chunk stream. A timestamp value of 0xFFFFFF or more moves into a
 * 4-byte extended field.
 */
package com.sec.lvb.media.rtmp.message;

import com.sec.lvb.media.rtmp.ByteIo;
import com.sec.lvb.media.rtmp.session.ConnectionProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The header of an RTMP chunk: basic header (format and chunk stream id) and message header.
 * Formats 1 to 3 leave out the fields that equal those of the previous chunk on the same chunk
 * stream, which ConnectionProperties keeps.
 */
public class ChunkHeader {

    /**
     * Ordinals are the 2-bit format values on the wire, so the constant order matters.
     */
    public enum Format {
        TYPE_0_FULL, TYPE_1_RELATIVE_LARGE, TYPE_2_RELATIVE_TIMESTAMP_ONLY, TYPE_3_RELATIVE_SINGLE_BYTE
    }

    public enum MessageType {
        SET_CHUNK_SIZE(1), ABORT(2), ACKNOWLEDGEMENT(3), USER_CONTROL(4), WINDOW_ACKNOWLEDGEMENT_SIZE(5),
        SET_PEER_BANDWIDTH(6), AUDIO(8), VIDEO(9), DATA_AMF0(18), COMMAND_AMF0(20);

        public final int value;

        MessageType(int value) {
            this.value = value;
        }

        /**
         * Returns null for ids not listed, such as shared-object messages.
         */
        static MessageType valueOf(int value) {
            for (MessageType t : values()) {
                if (t.value == value) return t;
            }
            return null;
        }
    }

    private Format format;
    private int chunkStreamId;
    private MessageType messageType;
    /**
     * Kept apart from messageType so unknown types still inherit and compare correctly.
     */
    private int typeId;
    private int timestamp;
    private int length;
    private int messageStreamId;
    /**
     * Format-3 headers inherit this from the previous header.
     */
    private boolean extendedTimestamp;

    public ChunkHeader(Format format, int chunkStreamId, MessageType messageType) {
        this.format = format;
        this.chunkStreamId = chunkStreamId;
        this.messageType = messageType;
        this.typeId = messageType.value;
    }

    private ChunkHeader() {
    }

    public int getChunkStreamId() {
        return chunkStreamId;
    }

    /** Null for a message type this client does not know. */
    public MessageType getMessageType() {
        return messageType;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getMessageStreamId() {
        return messageStreamId;
    }

    public void setMessageStreamId(int messageStreamId) {
        this.messageStreamId = messageStreamId;
    }

    /**
     * Writes the header of the first chunk of a message. A format that the previous header on
     * this chunk stream does not allow falls back to a fuller one.
     */
    public void writeTo(OutputStream out, ConnectionProperties props) throws IOException {
        ChunkHeader prev = props.getLastHeader(chunkStreamId);
        Format f = format;
        // A full header is needed for the first message on a chunk stream, a different message
        // stream, or a timestamp lower than the last one, since deltas are unsigned.
        if (prev == null || prev.messageStreamId != messageStreamId || timestamp < prev.timestamp) {
            f = Format.TYPE_0_FULL;
        } else if (f.ordinal() >= Format.TYPE_2_RELATIVE_TIMESTAMP_ONLY.ordinal()
                && (prev.length != length || prev.typeId != typeId)) {
            f = Format.TYPE_1_RELATIVE_LARGE;
        } else if (f == Format.TYPE_3_RELATIVE_SINGLE_BYTE && timestamp != prev.timestamp) {
            f = Format.TYPE_2_RELATIVE_TIMESTAMP_ONLY;
        }
        // Absolute for format 0, otherwise a delta: a previous 1000 and a current 1033 give 33.
        int time = f == Format.TYPE_0_FULL ? timestamp : timestamp - prev.timestamp;
        extendedTimestamp = f == Format.TYPE_3_RELATIVE_SINGLE_BYTE ? prev.extendedTimestamp : time >= 0xFFFFFF;
        // Only the one-byte basic header is written, which fits the chunk stream ids 2 to 63.
        out.write((f.ordinal() << 6) | chunkStreamId);
        if (f.ordinal() <= Format.TYPE_2_RELATIVE_TIMESTAMP_ONLY.ordinal()) {
            ByteIo.writeUInt24(out, extendedTimestamp ? 0xFFFFFF : time);
        }
        if (f.ordinal() <= Format.TYPE_1_RELATIVE_LARGE.ordinal()) {
            ByteIo.writeUInt24(out, length);
            out.write(typeId);
        }
        if (f == Format.TYPE_0_FULL) {
            // The message stream id is the only little-endian field.
            ByteIo.writeIntLE(out, messageStreamId);
        }
        if (extendedTimestamp) {
            ByteIo.writeInt(out, time);
        }
        // Stored so the next message on this chunk stream compares against this one.
        props.setLastHeader(this);
    }

    /** The one-byte header of each further chunk of the same message. */
    public void writeContinuation(OutputStream out) throws IOException {
        // 0xC0 sets format 3 in the top two bits.
        out.write(0xC0 | chunkStreamId);
        if (extendedTimestamp) {
            ByteIo.writeInt(out, timestamp);
        }
    }

    /**
     * Reads a chunk header, filling what it leaves out from the previous header of its chunk
     * stream. A format-3 header keeps the previous timestamp.
     */
    public static ChunkHeader readHeader(InputStream in, ConnectionProperties props) throws IOException {
        int basic = ByteIo.readByte(in);
        ChunkHeader h = new ChunkHeader();
        // The top two bits give the format and the low six bits the chunk stream id.
        h.format = Format.values()[basic >>> 6];
        h.chunkStreamId = basic & 0x3F;
        // Ids 0 and 1 select the two- and three-byte forms. For id 1 with bytes 0x10 and 0x01, the
        // id is 64 + 16 + 256 = 336.
        if (h.chunkStreamId == 0) {
            h.chunkStreamId = 64 + ByteIo.readByte(in);
        } else if (h.chunkStreamId == 1) {
            h.chunkStreamId = 64 + ByteIo.readByte(in) + 256 * ByteIo.readByte(in);
        }
        ChunkHeader prev = props.getLastHeader(h.chunkStreamId);
        // Without a previous header there is nothing to inherit, so the first chunk of a chunk
        // stream must be format 0.
        if (prev == null && h.format != Format.TYPE_0_FULL) {
            throw new IOException("chunk stream " + h.chunkStreamId + " starts without a full header");
        }
        if (prev != null) {
            h.length = prev.length;
            h.typeId = prev.typeId;
            h.messageStreamId = prev.messageStreamId;
            h.timestamp = prev.timestamp;
            h.extendedTimestamp = prev.extendedTimestamp;
        }
        int time = 0;
        if (h.format != Format.TYPE_3_RELATIVE_SINGLE_BYTE) {
            time = ByteIo.readUInt24(in);
            // The marker value means the real time follows in the extended field.
            h.extendedTimestamp = time == 0xFFFFFF;
        }
        if (h.format.ordinal() <= Format.TYPE_1_RELATIVE_LARGE.ordinal()) {
            h.length = ByteIo.readUInt24(in);
            h.typeId = ByteIo.readByte(in);
        }
        if (h.format == Format.TYPE_0_FULL) {
            h.messageStreamId = ByteIo.readIntLE(in);
        }
        // For format 3 the flag comes from the previous header, so its extended field is read here
        // too.
        if (h.extendedTimestamp) {
            time = ByteIo.readInt(in);
        }
        if (h.format == Format.TYPE_0_FULL) {
            // A previous timestamp of 1000 plus a format-1 or format-2 delta of 33 gives 1033.
            h.timestamp = time;
        } else if (h.format != Format.TYPE_3_RELATIVE_SINGLE_BYTE) {
            h.timestamp += time;
        }
        h.messageType = MessageType.valueOf(h.typeId);
        // Stored so later chunks and messages on this chunk stream inherit from it.
        props.setLastHeader(h);
        return h;
    }
}
