package DraraLix;

/**
 * Outward events of a SessionController.
 */
interface SessionListener {
    /**
     * Most events carry the connection id. onLine and onChunk carry the remote host instead.
     */
    void onEvent(String connectionId, int port, int priority, String message);

    void onError(String connectionId, int port, int code, String message);

    /** A message or line from host:port. */
    void onLine(String host, int port, String text);

    void onBlock(String connectionId, int port, byte[] data, String source, String values, String keyInfo, boolean[] flags);

    void onChunk(String host, int port, byte[] data, String presence, String keyInfo, String dataInfo, boolean[] flags);

    void onText(String connectionId, int port, String text);

    /** A connection state or a notice (-1 for an invalid message). */
    void onLog(int code, String message);
}
