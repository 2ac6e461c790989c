/*
 * Static helpers that read and write RTMP's fixed-width integers. Fields are big-endian 16-, 24-
 * and 32-bit, except a little-endian 32-bit one for the message stream id. Reads throw
 * EOFException when the stream ends partway through a field.
 */
package com.sec.lvb.media.rtmp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the integer fields of RTMP headers and messages: big-endian except the
 * message stream id, which RTMP writes little-endian.
 */
public final class ByteIo {
    private ByteIo() {
    }

    public static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    /**
     * Loops because read may return fewer bytes than asked. For example, asking for 10 and getting
     * 4 continues at off+4 for the remaining 6.
     */
    public static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(buf, off, len);
            if (n < 0) throw new EOFException();
            off += n;
            len -= n;
        }
    }

    public static int readUInt16(InputStream in) throws IOException {
        // Java evaluates operands left to right, so the first byte read becomes the high byte.
        return (readByte(in) << 8) | readByte(in);
    }

    public static int readUInt24(InputStream in) throws IOException {
        return (readByte(in) << 16) | (readByte(in) << 8) | readByte(in);
    }

    /**
     * Bytes FF 00 00 01 give the negative int -16777215; a caller wanting an unsigned value must
     * mask with 0xFFFFFFFFL.
     */
    public static int readInt(InputStream in) throws IOException {
        return (readByte(in) << 24) | (readByte(in) << 16) | (readByte(in) << 8) | readByte(in);
    }

    /**
     * Example: the bytes 01 00 00 00 give 1.
     */
    public static int readIntLE(InputStream in) throws IOException {
        return readByte(in) | (readByte(in) << 8) | (readByte(in) << 16) | (readByte(in) << 24);
    }

    public static void writeUInt16(OutputStream out, int v) throws IOException {
        // OutputStream.write(int) keeps only the low 8 bits, so no mask is needed: 0x1234 writes
        // 0x12 and then 0x34.
        out.write(v >>> 8);
        out.write(v);
    }

    /**
     * Bits above 24 are dropped: 0x01ABCDEF writes AB, CD and EF.
     */
    public static void writeUInt24(OutputStream out, int v) throws IOException {
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    public static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    public static void writeIntLE(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >>> 8);
        out.write(v >>> 16);
        out.write(v >>> 24);
    }
}
