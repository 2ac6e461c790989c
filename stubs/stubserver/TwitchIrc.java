/*
 * Part of the local stub server: Twitch chat, a small IRC server on a loopback port of its own.
 * A client signs in with PASS oauth:<token> (a token the Twitch stand-in issued) and NICK, joins
 * channels (everyone in a channel is told of each join) and says lines in them; each line is kept
 * ("twitch.chat") and passed to the other clients in that channel.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * After login only a 001 welcome is sent, and a JOIN gets no names list, while Twitch also sends
 * its further welcome numerics and a NAMES reply.
 */
final class TwitchIrc {
    private final StubServer stub;
    private final ServerSocket serverSocket;
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    private final class Client {
        final Socket socket;
        final Writer out;
        final Set<String> channels = ConcurrentHashMap.newKeySet();
        String token;
        String nick;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\r\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }

        String prefix() {
            return ":" + nick + "!" + nick + "@" + nick + ".tmi.twitch.tv";
        }
    }

    private TwitchIrc(StubServer stub, ServerSocket serverSocket) {
        this.stub = stub;
        this.serverSocket = serverSocket;
    }

    static TwitchIrc start(StubServer stub) {
        try {
            TwitchIrc irc = new TwitchIrc(stub, new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
            daemon(irc::accept, "stub-irc");
            return irc;
        } catch (IOException e) {
            throw new IllegalStateException("IRC stand-in cannot listen", e);
        }
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    /** How many signed-in clients other than the given nick are in the channel. */
    int members(String channel, String exceptNick) {
        int count = 0;
        for (Client client : clients) {
            if (client.channels.contains(channel) && !client.nick.equals(exceptNick)) {
                count++;
            }
        }
        return count;
    }

    private void accept() {
        while (true) {
            try {
                Client client = new Client(serverSocket.accept());
                daemon(() -> serve(client), "stub-irc-client");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Client client) {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.split(" ", 3);
                String command = parts[0].toUpperCase(Locale.US);
                if (command.equals("PASS") && parts.length > 1) {
                    client.token = parts[1].startsWith("oauth:") ? parts[1].substring(6) : parts[1];
                } else if (command.equals("NICK") && parts.length > 1) {
                    if (!TwitchApi.validToken(stub, client.token)) {
                        client.send(":tmi.twitch.tv NOTICE * :Login authentication failed");
                        break;
                    }
                    client.nick = parts[1].toLowerCase(Locale.US);
                    clients.add(client);
                    client.send(":tmi.twitch.tv 001 " + client.nick + " :Welcome, GLHF!");
                } else if (command.equals("PING")) {
                    client.send("PONG" + line.substring(4));
                } else if (client.nick == null) {
                    client.send(":tmi.twitch.tv NOTICE * :Improperly formatted auth");
                    break;
                } else if (command.equals("JOIN") && parts.length > 1) {
                    String channel = parts[1].toLowerCase(Locale.US);
                    client.channels.add(channel);
                    for (Client member : clients) {
                        if (member.channels.contains(channel)) {
                            member.send(client.prefix() + " JOIN " + channel);
                        }
                    }
                } else if (command.equals("PART") && parts.length > 1) {
                    // Leaving is not announced to the channel, unlike a JOIN here and unlike
                    // Twitch, which echoes PART.
                    client.channels.remove(parts[1].toLowerCase(Locale.US));
                } else if (command.equals("PRIVMSG") && parts.length > 2 && client.channels.contains(parts[1])) {
                    String text = parts[2].startsWith(":") ? parts[2].substring(1) : parts[2];
                    stub.store.add("twitch.chat", YouTubeApi.map("channel", parts[1], "nick", client.nick, "text", text));
                    for (Client other : clients) {
                        if (other != client && other.channels.contains(parts[1])) {
                            other.send(client.prefix() + " PRIVMSG " + parts[1] + " :" + text);
                        }
                    }
                } else if (command.equals("QUIT")) {
                    break;
                }
            }
        } catch (IOException e) {
            // the client went away
        }
        client.close();
    }

    private static void daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }
}
