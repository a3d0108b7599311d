package DraraLix;

/**
 * Settings of a SessionController: local host and port to listen on (port 0 lets the transport
 * pick one, written back here on activation), the timeout in seconds, and the sink that gets each
 * received message as onLine(host, port, message).
 */
class SessionSettings {
    private String localHost;
    private int localPort;
    /**
     * The timeout is in seconds and fixed at construction. Only the local host and port can change
     * afterwards.
     */
    private final int timeout;
    private final SessionListener sink;

    public SessionSettings(String localHost, int localPort, int timeout, SessionListener sink) {
        this.localHost = localHost;
        this.localPort = localPort;
        this.timeout = timeout;
        this.sink = sink;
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

    public int getTimeout() {
        return timeout;
    }

    /**
     * With no sink the message is dropped. The message moves from first to last argument in
     * onLine.
     */
    public void onMessage(String message, String host, int port) {
        if (sink != null) {
            sink.onLine(host, port, message);
        }
    }
}
