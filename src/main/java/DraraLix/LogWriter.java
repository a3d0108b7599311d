package DraraLix;

/**
 * A target that takes finished log lines at a verbosity level.
 */
public interface LogWriter {
    /**
     * The message arrives already masked and prefixed with its source.
     */
    void log(int level, String message);
}
