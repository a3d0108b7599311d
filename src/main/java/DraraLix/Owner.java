package DraraLix;

/**
 * What a ConnectionGuard is held by; the guard lapses once it is closed.
 */
public interface Owner {
    /**
     * Once this returns true, the guard held by this owner no longer applies.
     */
    boolean isClosed();
}
