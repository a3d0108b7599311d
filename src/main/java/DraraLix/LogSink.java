package DraraLix;

/**
 * Where the connector's log messages go: a message with its level and source, the verbosity
 * messages are kept up to, and whether secrets are masked.
 */
public interface LogSink {
    /**
     * A message is kept only while its level is at most getVerbosity().
     */
    void log(int level, String message, String source);

    int getVerbosity();

    boolean isMaskingEnabled();
}
