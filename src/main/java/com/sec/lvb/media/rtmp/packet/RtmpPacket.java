package com.sec.lvb.media.rtmp.packet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One AMF0 value of a command or data message.
 */
public abstract class RtmpPacket {
    /** Encoded size in bytes, type marker included. */
    public abstract int getSize();

    public abstract void write(OutputStream out) throws IOException;
}
