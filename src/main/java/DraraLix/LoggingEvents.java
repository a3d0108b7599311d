package DraraLix;

/**
 * Events a LoggingEngine reports to its sink (LoggingForwarder).
 */
public interface LoggingEvents {
    /**
     * Mirrors LoggingListener method by method.
     */
    void onLog(int level, String message);

    void onRecord(String source, String category, String message, String[] details);

    void onMessage(String text);
}
