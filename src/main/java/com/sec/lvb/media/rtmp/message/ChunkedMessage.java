/*
 * Holds an RTMP message body as an ordered list of packets. The list is filled by addText and
 * addChunk, or by readChunks from a stream, and writeChunks writes it back in list order.
 */
package com.sec.lvb.media.rtmp.message;

import com.sec.lvb.media.rtmp.packet.EmptyPacket;
import com.sec.lvb.media.rtmp.packet.PacketReader;
import com.sec.lvb.media.rtmp.packet.RtmpPacket;
import com.sec.lvb.media.rtmp.packet.TextPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class ChunkedMessage extends ChunkBase {
    protected List<RtmpPacket> chunks;

    public ChunkedMessage(ChunkHeader header) {
        super(header);
    }

    public List<RtmpPacket> getChunks() {
        return chunks;
    }

    public void addText(String text) {
        addChunk(new TextPacket(text));
    }

    public void addChunk(RtmpPacket chunk) {
        if (chunks == null)
            chunks = new ArrayList<RtmpPacket>();

        // a null chunk is stored as an empty packet
        if (null == chunk) chunk = new EmptyPacket();

        chunks.add(chunk);
    }

    /**
     * Reads at least one packet, then stops once spaceLeft plus the sizes read reaches the
     * header's length. For example, with spaceLeft 10 and length 30, packets of 12 and 8 bytes end
     * the loop at 30.
     */
    protected void readChunks(InputStream in, int spaceLeft) throws IOException {
        RtmpPacket chunk;
        do {
            chunk = PacketReader.read(in);
            addChunk(chunk);
            spaceLeft += chunk.getSize();
        } while (spaceLeft < header.getLength());
    }

    /**
     * A message with no chunks added still writes one empty packet.
     */
    protected void writeChunks(OutputStream out) throws IOException {
        if (chunks != null) {
            for (final RtmpPacket c : chunks) {
                c.write(out);
            }
        } else {
            EmptyPacket.writeEmpty(out);
        }
    }
}
