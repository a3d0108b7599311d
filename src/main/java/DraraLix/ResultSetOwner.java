package DraraLix;

/**
 * The result set a ConnectionTracker is held by; the tracker lapses once it is closed.
 */
public interface ResultSetOwner {
    boolean isClosed();
}
