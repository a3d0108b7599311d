/*
 * Wraps one connected socket with the id it was given, and reads the peer's address and port from
 * that socket each time they are asked for.
 */
package DraraLix;

import java.io.IOException;
import java.net.Socket;

/**
 * One connected peer: its id and socket.
 */
class PeerConnection {
    private final String connectionId;
    private final Socket socket;

    public PeerConnection(String connectionId, Socket socket) {
        this.connectionId = connectionId;
        this.socket = socket;
    }

    public String getConnectionId() {
        return connectionId;
    }

    /** The peer's address. */
    public String getHost() {
        return socket.getInetAddress().getHostAddress();
    }

    /** The peer's port. */
    public int getPort() {
        return socket.getPort();
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * An IOException from closing is dropped, so callers such as a reader thread can close the
     * connection without handling a failure.
     */
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}
