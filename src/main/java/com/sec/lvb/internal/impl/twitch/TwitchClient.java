/*
 * Connects to a Twitch IRC chat server on a daemon thread, signs in with the OAuth token and nick
 * from its settings map, and joins the channel. It passes each chat message to
 * TwitchServiceManager.receiveChatMsg. prepareConnection starts the thread, which tries each port
 * in turn and then reads lines until the socket closes. mConnectThread marks the one thread
 * allowed to publish its socket. close or a newer prepareConnection replaces it, so a late connect
 * from an old thread closes its own socket instead of taking over. Settings must be loaded before
 * prepareConnection.
 */
package com.sec.lvb.internal.impl.twitch;

import android.util.Log;

import com.sec.lvb.internal.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Twitch chat over IRC: signs in with the account's OAuth token, joins the channel and hands each
 * message said there to the service manager.
 */
public class TwitchClient {
    private static final String TAG = Util.getLogTag(TwitchClient.class);
    private static final int CONNECT_TIMEOUT_MS = 10000;

    /**
     * Kept across loadSettings calls: putAll overwrites matching keys and never removes any.
     */
    private final Map<String, String> mSettings = new HashMap<String, String>();
    private TwitchServiceManager mLvbListener;
    private Socket mSocket;
    private Thread mConnectThread;

    /**
     * A null map is allowed; settings can be supplied later through loadSettings.
     */
    public TwitchClient(Map<String, String> settings) {
        if (settings != null) {
            loadSettings(settings);
        }
    }

    public void setLvbListener(TwitchServiceManager listener) {
        mLvbListener = listener;
    }

    /**
     * Keys: user, token, channel, server and port (a comma-separated list tried in order).
     */
    public void loadSettings(Map<String, String> settings) {
        mSettings.putAll(settings);
    }

    /**
     * Connects on a thread of its own, replacing any earlier connection; with secured set, over
     * TLS.
     */
    public void prepareConnection(final boolean secured) {
        // The same thread connects and then reads until the connection ends, so one thread serves
        // one connection.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = connect(secured);
                if (socket != null) {
                    read(socket);
                }
            }
        }, "TwitchClient");
        thread.setDaemon(true);
        // Recording the new thread before disconnect means an older thread still in connect sees
        // it is no longer current and discards its socket.
        synchronized (this) {
            mConnectThread = thread;
        }
        // Closing the old socket makes the old thread's blocked readLine throw, which ends its
        // read loop.
        disconnect();
        thread.start();
    }

    /** Ends the connection, and one still being made. */
    public synchronized void close() {
        // With no current thread, a connect still in progress discards its socket when it
        // finishes.
        mConnectThread = null;
        disconnect();
    }

    private synchronized void disconnect() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.d(TAG, "close " + e);
            }
            mSocket = null;
        }
    }

    private Socket connect(boolean secured) {
        URI server = URI.create(Util.url("irc://" + mSettings.get("server")));
        // A port inside the server setting, as in "host:6697", wins over the port setting.
        // Otherwise a port setting of "6667, 80" tries 6667 and then 80; trim drops the space. A
        // missing port gives "null", which parseInt rejects and the catch logs.
        String[] ports = server.getPort() > 0 ? new String[]{String.valueOf(server.getPort())}
                : String.valueOf(mSettings.get("port")).split(",");
        for (String port : ports) {
            Socket socket = null;
            try {
                socket = secured ? SSLSocketFactory.getDefault().createSocket() : new Socket();
                socket.connect(new InetSocketAddress(server.getHost(), Integer.parseInt(port.trim())),
                        CONNECT_TIMEOUT_MS);
                // The identity check and the mSocket assignment share the lock with close and
                // disconnect, so a socket is never stored after close has run.
                synchronized (this) {
                    if (mConnectThread != Thread.currentThread()) {
                        closeQuietly(socket);
                        return null;
                    }
                    mSocket = socket;
                }
                // The channel and nick are lowercased with Locale.US, so the result does not
                // depend on the device locale, such as the Turkish dotless i.
                String channel = "#" + String.valueOf(mSettings.get("channel")).toLowerCase(Locale.US);
                // IRC registration takes PASS before NICK, so the order of these sends matters.
                send(socket, "PASS oauth:" + mSettings.get("token"));
                send(socket, "NICK " + String.valueOf(mSettings.get("user")).toLowerCase(Locale.US));
                send(socket, "JOIN " + channel);
                Log.i(TAG, "Connected to " + server.getHost() + ":" + port);
                return socket;
            } catch (IOException | NumberFormatException e) {
                closeQuietly(socket);
                Log.d(TAG, "Connecting to port " + port + " failed " + e);
            }
        }
        return null;
    }

    private void read(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                // Answers server keepalives by echoing the rest of the line: "PING :tmi.twitch.tv"
                // becomes "PONG :tmi.twitch.tv".
                if (line.startsWith("PING")) {
                    send(socket, "PONG" + line.substring(4));
                    continue;
                }
                // ":nick!nick@nick.tmi.twitch.tv PRIVMSG #channel :text"
                String[] parts = line.split(" ", 4);
                if (parts.length == 4 && parts[1].equals("PRIVMSG") && parts[0].startsWith(":")
                        && parts[3].startsWith(":")) {
                    int bang = parts[0].indexOf('!');
                    // Without a '!', the nick is the whole prefix minus its leading colon.
                    String nick = parts[0].substring(1, bang > 0 ? bang : parts[0].length());
                    // Messages that arrive before a listener is set are dropped.
                    if (mLvbListener != null) {
                        mLvbListener.receiveChatMsg(new User(nick), parts[3].substring(1));
                    }
                } else if (parts.length > 2 && parts[1].equals("NOTICE")) {
                    Log.i(TAG, line);
                }
            }
        } catch (IOException e) {
            // Closing the socket from close or from a new prepareConnection also ends up here.
            Log.d(TAG, "Connection closed " + e);
        }
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.d(TAG, "close " + e);
            }
        }
    }

    private static void send(Socket socket, String line) throws IOException {
        // Each line gets its own writer, ends with the CRLF that IRC needs and is flushed at once.
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        out.write(line + "\r\n");
        out.flush();
    }
}
