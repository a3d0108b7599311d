/*
 * Accepts TCP peers for a SessionController and relays their data. setActive(true) binds the
 * server socket and starts a daemon accept thread. Each accepted socket gets a numbered
 * PeerConnection, an entry in the shared connections table and its own daemon read thread. That
 * thread passes every chunk to receiveData and, at end or on error, closes the peer, drops it from
 * the table and calls onClose. setEnabled and awaitEnabled share this object's monitor to pause
 * delivery.
 */
package DraraLix;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Listening side of a SessionController: a server socket on the local host and port (the loopback
 * address when no host is set, ::1 with UseIPv6), a table of the accepted peers keyed by connection
 * id, and a thread per peer handing its bytes to the controller. While disabled, received data
 * wait; read-only shuts the output of each accepted peer.
 */
class Transport {
    private final SessionController owner;
    /**
     * A raw Hashtable, filled by the accept thread and emptied by read threads; TableUtil ignores
     * null ids.
     */
    private final Hashtable connections = new Hashtable();
    private String localHost = "";
    private int localPort = 0;
    private boolean enabled = true;
    private boolean readOnly = false;
    private boolean useIPv6 = false;
    private ServerSocket server = null;
    /**
     * Never reset, so ids keep counting across restarts: the third peer ever accepted is "3".
     */
    private int lastId = 0;

    Transport(SessionController owner) {
        this.owner = owner;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Wakes read threads blocked in awaitEnabled so they check the flag again.
        notifyAll();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getLocalHost() {
        return localHost;
    }

    public void setLocalHost(String localHost) {
        this.localHost = localHost;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    /** Takes the value of a UseIPv6 command. */
    public void applyCommand(ParameterParser command) throws AmfException {
        useIPv6 = command.getBooleanValue();
    }

    public PeerConnection findConnection(Object connectionId) {
        return (PeerConnection) TableUtil.get(connections, connectionId);
    }

    public void setActive(boolean active) throws AmfException {
        if (active) {
            try {
                InetAddress address = StringUtils.isEmpty(localHost)
                        ? InetAddress.getByName(useIPv6 ? "::1" : "127.0.0.1") : InetAddress.getByName(localHost);
                // Port 0 asks the system for a free port; the backlog of 50 queues pending
                // connects.
                server = new ServerSocket(localPort, 50, address);
            } catch (IOException e) {
                throw new AmfException("Cannot listen on " + localHost + ":" + localPort + ": " + e.getMessage());
            }
            // Reads back the bound port and address, so the getters show real values, such as the
            // port chosen for 0.
            localPort = server.getLocalPort();
            localHost = server.getInetAddress().getHostAddress();
            // Captured so the accept thread keeps its own socket even after server is set to null.
            ServerSocket listener = server;
            ThreadUtil.newThread(() -> accept(listener)).start();
        } else {
            if (server != null) {
                try {
                    // Closing makes the pending accept throw, which ends the accept thread.
                    server.close();
                } catch (IOException e) {
                }
                server = null;
            }
            // Closing each peer ends its read loop; that thread's finally block then removes it
            // from the table.
            for (Enumeration e = connections.elements(); e.hasMoreElements(); ) {
                ((PeerConnection) e.nextElement()).close();
            }
        }
    }

    private void accept(ServerSocket listener) {
        try {
            while (true) {
                Socket socket = listener.accept();
                PeerConnection connection = new PeerConnection(String.valueOf(++lastId), socket);
                TableUtil.put(connections, connection.getConnectionId(), connection);
                if (readOnly) {
                    // The peer can still send, but writing to it fails.
                    socket.shutdownOutput();
                }
                owner.logConnection(connection.getConnectionId(), 1, "Connected from " + connection.getHost() + ":" + connection.getPort());
                ThreadUtil.newThread(() -> read(connection)).start();
            }
        } catch (IOException e) {
            // The listening socket was closed.
        }
    }

    private void read(PeerConnection connection) {
        String id = connection.getConnectionId();
        byte[] buffer = new byte[4096];
        try {
            InputStream in = connection.getSocket().getInputStream();
            int n;
            // read returns -1 at end of stream, which ends the loop with a normal Disconnected
            // log.
            while ((n = in.read(buffer)) > 0) {
                // Blocks while disabled, holding the chunk already read until setEnabled(true).
                awaitEnabled();
                // Copies only the n bytes read, because the buffer is reused for the next read.
                owner.receiveData(id, Arrays.copyOf(buffer, n), false);
            }
            owner.logConnection(id, 0, "Disconnected");
        } catch (IOException | InterruptedException e) {
            // A socket closed here, as on deactivation, also throws; only errors on sockets still
            // open are reported.
            if (!connection.getSocket().isClosed()) {
                owner.handleError(id, 1, e.getMessage());
            }
        } finally {
            connection.close();
            connections.remove(id);
            owner.onClose(id);
        }
    }

    private synchronized void awaitEnabled() throws InterruptedException {
        while (!enabled) {
            wait();
        }
    }
}
