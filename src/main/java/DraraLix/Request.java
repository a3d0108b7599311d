package DraraLix;

/**
 * A message for Protocol.sendRequest and the host and port it goes to.
 */
class Request {
    private final String host;
    private final int port;
    private final String message;

    public Request(String host, int port, String message) {
        this.host = host;
        this.port = port;
        this.message = message;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getMessage() {
        return message;
    }
}
