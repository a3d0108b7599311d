/*
 * Keeps at most one outgoing connection and replaces it when a request names another host or port
 * or the socket is closed. Each connect starts a reader thread for that connection, which hands
 * received chunks to the events until the stream ends or fails, then closes the socket.
 * sendRequest, setEnabled and the reader's wait share the object's monitor, so enabling wakes a
 * waiting reader.
 */
package DraraLix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Sending side of a SessionController: sendRequest connects to the request's host and port (the
 * connection is kept while it stays open) and writes the message as "<length> <message>". What the
 * peer sends back, and the connection's state and errors, go to the ProtocolEvents. The timeout
 * (seconds, 0 none) bounds the connect; max length is the size of one read; while disabled,
 * received data wait. UseIPv6 is the one command: it prefers IPv6 addresses of a host.
 */
class Protocol {
    private final ProtocolEvents events;
    /**
     * While false, a reader that has read a chunk blocks before delivering it until
     * setEnabled(true) wakes it.
     */
    private boolean enabled = true;
    private boolean keepAlive = false;
    private boolean useIPv6 = false;
    /**
     * In seconds; multiplied by 1000 for Socket.connect, where 0 means no limit.
     */
    private int timeout = 60;
    /**
     * Read when a reader thread allocates its buffer, so a change applies to connections made
     * afterwards.
     */
    private int maxLength = 4096;
    private String host = "";
    private int port = 0;
    private PeerConnection connection = null;

    Protocol(ProtocolEvents events) {
        this.events = events;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyAll();
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setKeepAlive(boolean keepAlive) throws AmfException {
        this.keepAlive = keepAlive;
        // With no open socket the flag is only stored; connect applies it to the next socket.
        if (connection != null && !connection.getSocket().isClosed()) {
            try {
                connection.getSocket().setKeepAlive(keepAlive);
            } catch (SocketException e) {
                throw new AmfException(e.getMessage());
            }
        }
    }

    public String getConnectionId() {
        return connection == null ? "" : connection.getConnectionId();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** "UseIPv6" answers the setting; "UseIPv6=value" sets it. */
    public String sendCommand(ParameterParser command) throws AmfException {
        if (!command.matchesName("UseIPv6")) {
            throw new AmfException("Unknown command: " + command.getName());
        }
        if (command.isNameOnly()) {
            return String.valueOf(useIPv6);
        }
        useIPv6 = command.getBooleanValue();
        return "";
    }

    public synchronized void sendRequest(Request request) throws AmfException {
        try {
            // Example: an open connection to a:80 is reused for a:80, but a request for a:81
            // closes it and connects anew.
            if (connection == null || connection.getSocket().isClosed()
                    || !request.getHost().equals(host) || request.getPort() != port) {
                connect(request.getHost(), request.getPort());
            }
            byte[] message = request.getMessage().getBytes(StandardCharsets.UTF_8);
            OutputStream out = connection.getSocket().getOutputStream();
            // The length prefix counts UTF-8 bytes, not characters: "héllo" is sent as "6 héllo".
            out.write((message.length + " ").getBytes(StandardCharsets.US_ASCII));
            out.write(message);
            out.flush();
        } catch (IOException e) {
            throw new AmfException("Cannot send to " + request.getHost() + ":" + request.getPort() + ": " + e.getMessage());
        }
    }

    private void connect(String host, int port) throws IOException {
        if (connection != null) {
            // Closing the old socket makes its reader's read fail; that reader then finds its
            // socket closed and reports no error.
            connection.close();
        }
        InetAddress[] addresses = InetAddress.getAllByName(host);
        // Falls back to the first address when none has the preferred family.
        InetAddress address = addresses[0];
        for (InetAddress candidate : addresses) {
            if ((candidate instanceof Inet6Address) == useIPv6) {
                address = candidate;
                break;
            }
        }
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(address, port), timeout * 1000);
        socket.setKeepAlive(keepAlive);
        // Host and port are recorded only after the connect succeeds.
        this.host = host;
        this.port = port;
        PeerConnection peer = new PeerConnection(host + ":" + port, socket);
        connection = peer;
        events.onStateChange(1, "Connected to " + peer.getConnectionId());
        // The lambda captures peer rather than the field, so this reader serves only this
        // connection even after connection is replaced.
        ThreadUtil.newThread(() -> read(peer)).start();
    }

    private void read(PeerConnection peer) {
        byte[] buffer = new byte[maxLength];
        try {
            InputStream in = peer.getSocket().getInputStream();
            int n;
            // Ends when read returns -1 at end of stream, which is reported as a disconnect.
            while ((n = in.read(buffer)) > 0) {
                awaitEnabled();
                // Copies only the n bytes read, since the buffer is reused for the next read.
                events.onData(Arrays.copyOf(buffer, n), false);
            }
            events.onStateChange(0, "Disconnected from " + peer.getConnectionId());
        } catch (IOException | InterruptedException e) {
            // A socket that is already closed was closed on this side, as on reconnect, so no
            // error is raised.
            if (!peer.getSocket().isClosed()) {
                events.onError(1, e.getMessage());
            }
        } finally {
            peer.close();
        }
    }

    /**
     * Synchronized on the same monitor as setEnabled so wait and notifyAll pair; the loop checks
     * the flag again after each wake.
     */
    private synchronized void awaitEnabled() throws InterruptedException {
        while (!enabled) {
            wait();
        }
    }
}
