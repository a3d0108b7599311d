package DraraLix;

/**
 * Listener that LoggingForwarder passes the LoggingEvents on to.
 */
public interface LoggingListener {
    /**
     * Mirrors LoggingEvents one to one, so each event maps to a single call.
     */
    void onLog(int level, String message);

    void onRecord(String source, String category, String message, String[] details);

    void onMessage(String text);
}
