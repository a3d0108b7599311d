package DraraLix;

/**
 * Where system queries log their outcome: a message with its level (0 errors, 2 results) and
 * the id of the connection it comes from.
 */
public interface QueryLogger {
    void log(int level, String source, String message);
}
