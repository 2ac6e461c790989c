/*
 * Publishes one RTMP stream over a single socket, driven by the caller in a fixed order: connect,
 * then publish, then media sends, and finally closeStream or shutdown. connect parses the URL,
 * opens the socket and wraps its input so every received byte is counted. It then does the
 * handshake, raises the outgoing chunk size and sends connect. publish creates a stream and
 * publishes it, then hands all further reading to a background thread that answers server control
 * messages. All writes pass through send under writeLock. A failed media send on the current
 * socket runs reconnect, which repeats connect and publish and updates the static RtmpState flags.
 */
package com.sec.lvb.media.rtmp;

import android.os.SystemClock;
import android.util.Log;

import com.sec.lvb.media.MediaUtils;
import com.sec.lvb.media.rtmp.message.ChunkBase;
import com.sec.lvb.media.rtmp.message.ChunkHeader;
import com.sec.lvb.media.rtmp.message.ChunkedMessage;
import com.sec.lvb.media.rtmp.message.WindowAckSizeMessage;
import com.sec.lvb.media.rtmp.packet.EmptyPacket;
import com.sec.lvb.media.rtmp.packet.NumberPacket;
import com.sec.lvb.media.rtmp.packet.ObjectPacket;
import com.sec.lvb.media.rtmp.packet.RtmpPacket;
import com.sec.lvb.media.rtmp.packet.TextPacket;
import com.sec.lvb.media.rtmp.session.ConnectionProperties;
import com.sec.lvb.media.rtmp.state.RtmpState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RTMP client that publishes one live stream: handshake, connect, createStream, publish, then
 * audio and video messages whose payloads are FLV tag bodies. It answers the server's control
 * messages (peer bandwidth, pings, acknowledgement window) and reconnects when a send fails.
 */
public class RtmpPublisher {
    private static final String TAG = MediaUtils.getLogTag(RtmpPublisher.class);
    /**
     * Outgoing chunk size, announced with SET_CHUNK_SIZE right after the handshake. A 10000-byte
     * video frame goes out as chunks of 4096, 4096 and 1808 bytes.
     */
    private static final int CHUNK_SIZE = 4096;
    /**
     * Bounds the TCP connect and every read until publish succeeds; publish then clears the read
     * timeout for the reader thread.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * Attempts counted in the static RtmpState.retryCount, which this class resets only after a
     * successful reconnect.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Each kind of message has its own chunk stream, so compressed headers compare against the
     * last message of the same kind.
     */
    private static final int CSID_CONTROL = 2;
    private static final int CSID_COMMAND = 3;
    private static final int CSID_AUDIO = 4;
    private static final int CSID_VIDEO = 6;
    private static final int CSID_STREAM = 8;

    /**
     * This class only decrements it, once per publishVideoData call, including calls whose frame
     * is dropped because publishing is off.
     */
    private final AtomicInteger pendingVideoCount = new AtomicInteger();
    /**
     * Keeps each message's chunks, and the shared last-header state in sent, together while media
     * threads and the reader thread write concurrently.
     */
    private final Object writeLock = new Object();
    /**
     * Lets only one thread run reconnect at a time.
     */
    private final Object reconnectLock = new Object();
    /**
     * Payload bytes gathered so far for each incoming chunk stream id. An entry is removed once
     * its message is complete, and the map is cleared on every connect.
     */
    private final Map<Integer, ByteArrayOutputStream> partialMessages = new HashMap<Integer, ByteArrayOutputStream>();
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    /**
     * Outgoing-direction state: chunk size, window size and last header per chunk stream, replaced
     * on each connect.
     */
    private ConnectionProperties sent;
    /**
     * Incoming-direction state, including the received byte count that drives acknowledgements.
     */
    private ConnectionProperties received;
    private String url;
    private String streamName;
    private String publishType;
    /**
     * Pre-incremented per command, so connect is transaction 1, releaseStream 2, FCPublish 3,
     * createStream 4 and publish 5.
     */
    private int transactionId;
    /**
     * Stream id taken from the createStream result; publish and every media message carry it as
     * message stream id.
     */
    private int streamId;
    private volatile boolean publishing;
    /**
     * Set only by shutdown and never cleared; it stops reconnect loops and reader threads.
     */
    private volatile boolean closed;

    /** Video messages queued by the muxer and not yet sent. */
    public AtomicInteger getPendingVideoCount() {
        return pendingVideoCount;
    }

    /**
     * Connects to rtmp://host[:port]/app/stream and sends connect for the app. Returns whether
     * the server accepted it.
     */
    public boolean connect(String url) throws IOException {
        // Kept so reconnect can call connect again with the same URL.
        this.url = url;
        // Without "://", indexOf gives -1, so hostStart becomes 2 and the check below rejects the
        // URL.
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        // The last slash splits off the stream name, so the app is everything between the first
        // slash after the host and the last one. For host part "h:1940" and path "/live/key" this
        // gives port 1940, app "live" and stream "key".
        int streamStart = url.lastIndexOf('/');
        if (hostStart < 3 || pathStart < 0 || streamStart <= pathStart) {
            throw new IllegalArgumentException("not an rtmp://host/app/stream url: " + url);
        }
        String host = url.substring(hostStart, pathStart);
        // Standard RTMP port, used when the host part has no colon.
        int port = 1935;
        int colon = host.lastIndexOf(':');
        if (colon >= 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        String app = url.substring(pathStart + 1, streamStart);
        streamName = url.substring(streamStart + 1);

        // Drops any previous socket, which also ends the old reader thread through a failed read
        // or its socket check.
        closeSocket();
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
        socket.setSoTimeout(TIMEOUT_MS);
        socket.setTcpNoDelay(true);
        sent = new ConnectionProperties();
        received = new ConnectionProperties();
        // The anonymous stream counts into this connection's received object, even after the field
        // is replaced on a later connect.
        final ConnectionProperties counted = received;
        in = new FilterInputStream(new BufferedInputStream(socket.getInputStream())) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b >= 0) counted.addBytes(1);
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) counted.addBytes(n);
                return n;
            }
        };
        out = new BufferedOutputStream(socket.getOutputStream());
        // Leftover chunks from a previous connection would otherwise be appended to new messages.
        partialMessages.clear();
        transactionId = 0;
        publishing = false;

        // SET_CHUNK_SIZE is written with the old chunk size, and only then is sent updated. The
        // server applies a new size only after receiving this message, so the connect command is
        // the first to use 4096.
        handshake();
        send(control(ChunkHeader.MessageType.SET_CHUNK_SIZE, CHUNK_SIZE));
        sent.setChunkSize(CHUNK_SIZE);

        // A plain AMF0 object, not an ECMA array; tcUrl is the URL without its trailing stream
        // name.
        ObjectPacket args = new ObjectPacket(false)
                .put("app", new TextPacket(app))
                .put("type", new TextPacket("nonprivate"))
                .put("flashVer", new TextPacket("FMLE/3.0 (compatible; FMSc/1.0)"))
                .put("tcUrl", new TextPacket(url.substring(0, streamStart)));
        // Control messages arriving before the reply are handled inside readMessage while
        // awaitCommand waits.
        Command reply = awaitCommand(sendCommand(CSID_COMMAND, 0, "connect", args), false);
        Log.i(TAG, "connect: " + reply.name() + " " + reply.statusCode());
        // Returns false on _error or any other reply name.
        return "_result".equals(reply.name());
    }

    /** Simple handshake: C0+C1, then S0+S1+S2, then C2 echoing S1. */
    private void handshake() throws IOException {
        // C0 is the version byte 3. C1 is 1536 bytes: a 4-byte big-endian time, four zero bytes,
        // then the random bytes left by nextBytes.
        byte[] c0c1 = new byte[1 + 1536];
        new Random().nextBytes(c0c1);
        c0c1[0] = 3;
        // Only the low 32 bits of uptime are kept.
        int time = (int) SystemClock.uptimeMillis();
        c0c1[1] = (byte) (time >>> 24);
        c0c1[2] = (byte) (time >>> 16);
        c0c1[3] = (byte) (time >>> 8);
        c0c1[4] = (byte) time;
        c0c1[5] = c0c1[6] = c0c1[7] = c0c1[8] = 0;
        out.write(c0c1);
        out.flush();
        byte[] s0s1 = new byte[1 + 1536];
        ByteIo.readFully(in, s0s1, 0, s0s1.length);
        // S0 and S1 are read in one go; any version other than 3 ends the connection attempt.
        if (s0s1[0] != 3) throw new IOException("unsupported RTMP version " + s0s1[0]);
        // S2 is read and discarded without being compared to C1.
        ByteIo.readFully(in, new byte[1536], 0, 1536);
        // C2 is S1 echoed back, skipping the S0 byte at index 0.
        out.write(s0s1, 1, 1536);
        out.flush();
    }

    /**
     * Creates a stream and publishes it with the given type ("live"). Returns true once the server
     * answers NetStream.Publish.Start; a refusal is answered with deleteStream.
     */
    public boolean publish(String type) throws IOException {
        // Requires a prior successful connect.
        if (socket == null || socket.isClosed()) throw new IllegalStateException("not connected");
        publishType = type;
        // No reply is awaited for releaseStream or FCPublish. awaitCommand later reads and
        // discards those replies because their transaction ids differ.
        sendCommand(CSID_COMMAND, 0, "releaseStream", new EmptyPacket(), new TextPacket(streamName));
        sendCommand(CSID_COMMAND, 0, "FCPublish", new EmptyPacket(), new TextPacket(streamName));
        Command result = awaitCommand(sendCommand(CSID_COMMAND, 0, "createStream", new EmptyPacket()), false);
        // A createStream result has arguments name, transaction, command object and stream id, so
        // the number is at index 3.
        if (!"_result".equals(result.name()) || !(result.arg(3) instanceof NumberPacket)) {
            Log.e(TAG, "createStream failed: " + result.name());
            return false;
        }
        streamId = (int) ((NumberPacket) result.arg(3)).getValue();
        int txn = sendCommand(CSID_STREAM, streamId, "publish", new EmptyPacket(), new TextPacket(streamName), new TextPacket(type));
        // With status true, any onStatus is accepted whatever its transaction id. A reply without
        // an info object gives a null code and counts as refused.
        String code = awaitCommand(txn, true).statusCode();
        if (!"NetStream.Publish.Start".equals(code)) {
            Log.e(TAG, "publish refused: " + code);
            sendCommand(CSID_COMMAND, 0, "deleteStream", new EmptyPacket(), new NumberPacket(streamId));
            return false;
        }
        RtmpState.publishPermitted = true;
        publishing = true;
        // Clears the read timeout so the reader thread can wait without limit for the server.
        socket.setSoTimeout(0);
        // From here on, incoming messages are read only by the reader thread.
        startReader();
        return true;
    }

    public void publishVideoData(byte[] data, int timestamp) {
        sendMedia(ChunkHeader.MessageType.VIDEO, CSID_VIDEO, data, timestamp);
        pendingVideoCount.decrementAndGet();
    }

    public void publishAudioData(byte[] data, int timestamp) {
        sendMedia(ChunkHeader.MessageType.AUDIO, CSID_AUDIO, data, timestamp);
    }

    /**
     * Format 1 is requested, but ChunkHeader.writeTo switches to format 0 for the first message on
     * a chunk stream or when a timestamp goes backwards.
     */
    private void sendMedia(ChunkHeader.MessageType type, int csid, byte[] data, int timestamp) {
        // Data is dropped silently while not publishing, including during a reconnect.
        if (!publishing) return;
        Raw message = new Raw(new ChunkHeader(ChunkHeader.Format.TYPE_1_RELATIVE_LARGE, csid, type), data);
        message.getHeader().setMessageStreamId(streamId);
        message.getHeader().setTimestamp(timestamp);
        // The socket is captured before sending, so a failure triggers reconnect only if no other
        // thread has already replaced the socket. The failed message itself is not resent.
        Socket current = socket;
        try {
            send(message);
        } catch (IOException e) {
            synchronized (reconnectLock) {
                // Runs on the sending thread, which stays blocked through every retry.
                if (!closed && current == socket) reconnect(e);
            }
        }
    }

    /**
     * Connects and publishes again, up to MAX_RETRIES times in a row. On success the muxer is told
     * to resend its codec headers and rebase its timestamps; otherwise the session ends.
     */
    private void reconnect(IOException cause) {
        Log.e(TAG, "send failed, reconnecting", cause);
        // Cleared first so other media threads drop their data instead of writing to the broken
        // socket.
        publishing = false;
        RtmpState.publishPermitted = false;
        // After MAX_RETRIES failures retryCount stays at the limit, so a later call here skips the
        // loop and clears connected at once.
        while (RtmpState.retryCount < MAX_RETRIES && !closed) {
            RtmpState.retryCount++;
            // One second between attempts.
            SystemClock.sleep(1000);
            try {
                // connect replaces the socket, ending the old reader thread; a successful publish
                // starts a new one.
                if (connect(url) && publish(publishType)) {
                    RtmpState.retryCount = 0;
                    RtmpState.mReconnectedVideo = true;
                    RtmpState.mReconnectedAudio = true;
                    RtmpState.mRestartedRTMP = true;
                    return;
                }
            } catch (IOException e) {
                Log.e(TAG, "reconnect " + RtmpState.retryCount + " failed: " + e);
            }
        }
        RtmpState.connected = false;
    }

    /** Ends publishing with FCUnpublish and deleteStream. */
    public void closeStream() {
        // Requires a successful publish and fails on a second call.
        if (!publishing) throw new IllegalStateException("not publishing");
        publishing = false;
        RtmpState.publishPermitted = false;
        try {
            // Replies are not awaited, and the socket stays open until shutdown.
            sendCommand(CSID_COMMAND, 0, "FCUnpublish", new EmptyPacket(), new TextPacket(streamName));
            sendCommand(CSID_COMMAND, 0, "deleteStream", new EmptyPacket(), new NumberPacket(streamId));
        } catch (IOException e) {
            Log.e(TAG, "closeStream: " + e);
        }
    }

    public void shutdown() {
        // closed is set before the socket closes, so the reader thread's resulting read failure is
        // not logged and reconnect stops looping.
        closed = true;
        publishing = false;
        RtmpState.publishPermitted = false;
        closeSocket();
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }

    private void startReader() {
        // The thread ends once reconnect installs a new socket (checked between chunks), closed is
        // set, or a read fails.
        final Socket mine = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!closed && mine == socket) {
                        Command c = readMessage();
                        // Server commands are only logged from here on.
                        if (c != null) Log.i(TAG, "server: " + c.name() + " " + c.statusCode());
                    }
                } catch (IOException e) {
                    if (!closed) Log.e(TAG, "reader: " + e);
                }
            }
        }, "rtmp-reader").start();
    }

    /**
     * Payload order is name, transaction number, then args; the returned id is what awaitCommand
     * matches.
     */
    private int sendCommand(int csid, int messageStreamId, String name, RtmpPacket... args) throws IOException {
        Command c = new Command(new ChunkHeader(ChunkHeader.Format.TYPE_0_FULL, csid, ChunkHeader.MessageType.COMMAND_AMF0));
        c.getHeader().setMessageStreamId(messageStreamId);
        int txn = ++transactionId;
        c.addText(name);
        c.addChunk(new NumberPacket(txn));
        for (RtmpPacket a : args) c.addChunk(a);
        send(c);
        return txn;
    }

    /**
     * The chunk size is read from sent at write time, and the flush pushes each message out
     * without waiting for more data.
     */
    private void send(ChunkBase message) throws IOException {
        synchronized (writeLock) {
            message.writeTo(out, sent.getChunkSize(), sent);
            out.flush();
        }
    }

    /**
     * Payload is the single 4-byte value written by ByteIo.writeInt, on the control chunk stream.
     */
    private static Raw control(ChunkHeader.MessageType type, int value) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ByteIo.writeInt(b, value);
        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream do not fail, so this cannot be reached.
            throw new AssertionError(e);
        }
        return new Raw(new ChunkHeader(ChunkHeader.Format.TYPE_0_FULL, CSID_CONTROL, type), b.toByteArray());
    }

    /** Reads messages until the answer to txn arrives (or, with status, any onStatus). */
    private Command awaitCommand(int txn, boolean status) throws IOException {
        // Non-matching messages are discarded. The loop ends only on a match or an IOException,
        // such as the read timeout before publish.
        while (true) {
            Command c = readMessage();
            if (c != null && (c.transaction() == txn || (status && "onStatus".equals(c.name())))) return c;
        }
    }

    /**
     * Reads one chunk and, when it completes a message, handles it. Returns the message if it is
     * a command, otherwise null.
     */
    private Command readMessage() throws IOException {
        // Reads one chunk per call, so a message longer than the server's chunk size takes several
        // calls.
        ChunkHeader h = ChunkHeader.readHeader(in, received);
        ByteArrayOutputStream partial = partialMessages.get(h.getChunkStreamId());
        if (partial == null) {
            partial = new ByteArrayOutputStream();
            partialMessages.put(h.getChunkStreamId(), partial);
        }
        // Reads at most one chunk of what remains. With a server chunk size of 128 and a 300-byte
        // message, the calls read 128, 128 and 44 bytes.
        byte[] chunk = new byte[Math.min(received.getChunkSize(), h.getLength() - partial.size())];
        ByteIo.readFully(in, chunk, 0, chunk.length);
        partial.write(chunk);
        // Acknowledgements start only after the server sets a window. Each time the bytes received
        // since the last acknowledgement reach it, the total so far is sent, truncated to int.
        if (received.getWindowSize() > 0 && received.getBytes() - received.getAcknowledged() >= received.getWindowSize()) {
            received.setAcknowledged(received.getBytes());
            send(control(ChunkHeader.MessageType.ACKNOWLEDGEMENT, (int) received.getBytes()));
        }
        // An incomplete message keeps its buffer and yields null.
        if (partial.size() < h.getLength()) return null;
        partialMessages.remove(h.getChunkStreamId());
        InputStream body = new ByteArrayInputStream(partial.toByteArray());
        ChunkHeader.MessageType type = h.getMessageType();
        if (type == ChunkHeader.MessageType.SET_CHUNK_SIZE) {
            // The top bit is cleared so the chunk size cannot go negative.
            received.setChunkSize(ByteIo.readInt(body) & 0x7FFFFFFF);
        } else if (type == ChunkHeader.MessageType.WINDOW_ACKNOWLEDGEMENT_SIZE) {
            WindowAckSizeMessage ack = new WindowAckSizeMessage(h);
            ack.readPayload(body);
            received.setWindowSize(ack.getWindowAckSize());
        } else if (type == ChunkHeader.MessageType.SET_PEER_BANDWIDTH) {
            // Only the size is read; the limit-type byte that follows is ignored. The answer is
            // sent only when the size changes.
            int size = ByteIo.readInt(body);
            if (size != sent.getWindowSize()) {
                send(new WindowAckSizeMessage(size, sent));
                sent.setWindowSize(size);
            }
        } else if (type == ChunkHeader.MessageType.USER_CONTROL && ByteIo.readUInt16(body) == 6) {
            // ping request: answer with a ping response carrying the same timestamp
            ByteArrayOutputStream pong = new ByteArrayOutputStream();
            ByteIo.writeUInt16(pong, 7);
            ByteIo.writeInt(pong, ByteIo.readInt(body));
            send(new Raw(new ChunkHeader(ChunkHeader.Format.TYPE_0_FULL, CSID_CONTROL, ChunkHeader.MessageType.USER_CONTROL), pong.toByteArray()));
        } else if (type == ChunkHeader.MessageType.COMMAND_AMF0) {
            // Other message types, including unknown ones with a null type, are read and ignored.
            Command c = new Command(h);
            c.readPayload(body);
            return c;
        }
        return null;
    }

    /** An AMF0 command: name, transaction id, command object, arguments. */
    private static class Command extends ChunkedMessage {
        Command(ChunkHeader header) {
            super(header);
        }

        /**
         * Returns null past the end, so callers can test with instanceof without bounds checks.
         */
        RtmpPacket arg(int i) {
            List<RtmpPacket> args = getChunks();
            return args != null && i < args.size() ? args.get(i) : null;
        }

        String name() {
            return arg(0) instanceof TextPacket ? ((TextPacket) arg(0)).getValue() : null;
        }

        int transaction() {
            // -1 when missing, which matches no sent transaction since ids start at 1.
            return arg(1) instanceof NumberPacket ? (int) ((NumberPacket) arg(1)).getValue() : -1;
        }

        /** The code of the info object of onStatus and _error. */
        String statusCode() {
            // In onStatus and _error, arguments 0 to 3 are name, transaction, null and the info
            // object.
            RtmpPacket code = arg(3) instanceof ObjectPacket ? ((ObjectPacket) arg(3)).get("code") : null;
            return code instanceof TextPacket ? ((TextPacket) code).getValue() : null;
        }

        @Override
        public void readPayload(InputStream in) throws IOException {
            readChunks(in, 0);
        }

        @Override
        protected void writePayload(OutputStream out) throws IOException {
            writeChunks(out);
        }
    }

    /** A message whose payload is sent as it is: audio, video and control messages. */
    private static class Raw extends ChunkBase {
        private byte[] body;

        Raw(ChunkHeader header, byte[] body) {
            super(header);
            this.body = body;
        }

        @Override
        public void readPayload(InputStream in) throws IOException {
            body = new byte[header.getLength()];
            ByteIo.readFully(in, body, 0, body.length);
        }

        @Override
        protected void writePayload(OutputStream out) throws IOException {
            out.write(body);
        }
    }
}
