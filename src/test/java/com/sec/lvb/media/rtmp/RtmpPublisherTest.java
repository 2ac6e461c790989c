/*
 * Runs RtmpPublisher against a small RTMP server on a loopback socket. The server completes the
 * handshake, answers connect and createStream with success, and answers publish with
 * NetStream.Publish.BadName. The server thread records each AMF0 command it receives as its list
 * of decoded values and ends on deleteStream. The test joins that thread before reading the
 * record. The assertions check that a refused publish leaves the publisher unpermitted and without
 * an open stream, and that the commands and their arguments arrive in the expected order.
 */
package com.sec.lvb.media.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sec.lvb.media.rtmp.message.ChunkHeader;
import com.sec.lvb.media.rtmp.message.ChunkedMessage;
import com.sec.lvb.media.rtmp.packet.EmptyPacket;
import com.sec.lvb.media.rtmp.packet.NumberPacket;
import com.sec.lvb.media.rtmp.packet.ObjectPacket;
import com.sec.lvb.media.rtmp.packet.RtmpPacket;
import com.sec.lvb.media.rtmp.packet.TextPacket;
import com.sec.lvb.media.rtmp.session.ConnectionProperties;
import com.sec.lvb.media.rtmp.state.RtmpState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RtmpPublisherTest {

    /** A server that accepts connect and createStream but refuses the publish. */
    private static class RefusingServer extends Thread {
        /**
         * Port 0 picks a free port, which the test reads through getLocalPort; binding happens
         * during construction, so a connection can queue before accept runs.
         */
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final List<List<RtmpPacket>> commands = new ArrayList<>();

        RefusingServer() throws IOException {
            start();
        }

        @Override
        public void run() {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                // C0 is one version byte and C1 is 1536 bytes; S0 announces version 3 and S1 is
                // all zero.
                byte[] c0c1 = new byte[1537];
                ByteIo.readFully(in, c0c1, 0, c0c1.length);
                byte[] s0s1 = new byte[1 + 1536];
                s0s1[0] = 3;
                out.write(s0s1);
                out.write(c0c1, 1, 1536); // S2 echoes C1
                out.flush();
                // C2 is read and ignored before the first chunk.
                ByteIo.readFully(in, new byte[1536], 0, 1536);
                // received keeps the chunk state of the client's messages so later compressed
                // headers can be decoded; sent keeps the same state for the replies.
                ConnectionProperties received = new ConnectionProperties();
                ConnectionProperties sent = new ConnectionProperties();
                while (true) {
                    ChunkHeader h = ChunkHeader.readHeader(in, received);
                    byte[] body = new byte[h.getLength()]; // every message here fits one chunk
                    ByteIo.readFully(in, body, 0, body.length);
                    // Messages other than AMF0 commands are skipped only after their body has been
                    // consumed, which keeps the stream aligned on the next header.
                    if (h.getMessageType() != ChunkHeader.MessageType.COMMAND_AMF0) continue;
                    List<RtmpPacket> c = parse(h, body);
                    // The list is filled on the server thread; the test reads it after join.
                    synchronized (commands) {
                        commands.add(c);
                    }
                    String name = ((TextPacket) c.get(0)).getValue();
                    // The values are the name, transaction id, command object, then the arguments;
                    // replies echo the transaction id so the publisher can match them.
                    RtmpPacket txn = c.get(1);
                    if (name.equals("connect")) {
                        reply(out, sent, new TextPacket("_result"), txn, new EmptyPacket(), info("NetConnection.Connect.Success"));
                    } else if (name.equals("createStream")) {
                        // Stream id 1, which the test expects back as the argument of
                        // deleteStream.
                        reply(out, sent, new TextPacket("_result"), txn, new EmptyPacket(), new NumberPacket(1));
                    } else if (name.equals("publish")) {
                        // onStatus carries transaction 0 and an error-level status, which is the
                        // refusal.
                        reply(out, sent, new TextPacket("onStatus"), new NumberPacket(0), new EmptyPacket(), info("NetStream.Publish.BadName"));
                    } else if (name.equals("deleteStream")) {
                        // Returning closes the client socket through try-with-resources and lets
                        // join finish.
                        return;
                    }
                }
            } catch (IOException e) {
                // A socket failure ends the thread, leaving the recorded commands short of what
                // the test asserts.
                throw new RuntimeException(e);
            }
        }

        static ObjectPacket info(String code) {
            // level is status for codes ending in Success and error for any other code.
            return new ObjectPacket(false).put("level", new TextPacket(code.endsWith("Success") ? "status" : "error")).put("code", new TextPacket(code));
        }

        static List<RtmpPacket> parse(ChunkHeader h, byte[] body) throws IOException {
            ChunkedMessage m = new ChunkedMessage(h) {
                @Override
                public void readPayload(InputStream in) throws IOException {
                    // Decodes the AMF0 values from the body bytes alone.
                    readChunks(in, 0);
                }

                @Override
                protected void writePayload(OutputStream out) throws IOException {
                    writeChunks(out);
                }
            };
            m.readPayload(new ByteArrayInputStream(body));
            return m.getChunks();
        }

        static void reply(OutputStream out, ConnectionProperties sent, RtmpPacket... values) throws IOException {
            // A full type 0 header on chunk stream 3 needs no earlier header to be decoded.
            ChunkedMessage m = new ChunkedMessage(new ChunkHeader(ChunkHeader.Format.TYPE_0_FULL, 3, ChunkHeader.MessageType.COMMAND_AMF0)) {
                @Override
                public void readPayload(InputStream in) {
                }

                @Override
                protected void writePayload(OutputStream o) throws IOException {
                    writeChunks(o);
                }
            };
            for (RtmpPacket v : values) m.addChunk(v);
            // Written in 128-byte chunks, the RTMP default chunk size, updating the chunk state
            // kept in sent.
            m.writeTo(out, 128, sent);
            out.flush();
        }
    }

    @Test
    public void refusedPublishIsAnsweredWithDeleteStream() throws Exception {
        RefusingServer server = new RefusingServer();
        RtmpPublisher publisher = new RtmpPublisher();
        // The flag is static, so it is reset before connecting; the assertion below then shows
        // that publish left it false.
        RtmpState.publishPermitted = false;

        // The URL path gives the app live and the stream key key.
        assertTrue(publisher.connect("rtmp://127.0.0.1:" + server.server.getLocalPort() + "/live/key"));
        assertFalse(publisher.publish("live"));
        assertFalse(RtmpState.publishPermitted);
        // closeStream must throw, since the refused stream was never opened.
        try {
            publisher.closeStream();
            fail("a stream that was refused is not open");
        } catch (IllegalStateException expected) {
        }
        // Waits up to 5 s for deleteStream to end the server thread, which also makes its list
        // visible here.
        server.join(5000);
        publisher.shutdown();

        List<String> names = new ArrayList<>();
        for (List<RtmpPacket> c : server.commands) names.add(((TextPacket) c.get(0)).getValue());
        assertEquals(List.of("connect", "releaseStream", "FCPublish", "createStream", "publish", "deleteStream"), names);
        List<RtmpPacket> connect = server.commands.get(0);
        assertEquals("live", ((TextPacket) ((ObjectPacket) connect.get(2)).get("app")).getValue());
        // The publish command carries the key from the URL as the stream name, not the argument
        // passed to publish().
        assertEquals("key", ((TextPacket) server.commands.get(4).get(3)).getValue());
        // deleteStream names stream 1, the id that createStream handed out.
        assertEquals(1.0, ((NumberPacket) server.commands.get(5).get(3)).getValue(), 0);
    }
}
