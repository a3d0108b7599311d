package DraraLix;

/**
 * The connection as the query engine sees it.
 */
public interface Context {
    /** The state kept for the connection's lifetime. */
    ExtensionState getState();
}
