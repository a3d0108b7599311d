package DraraLix;

/**
 * A task that is kept while its owner is open (ConnectionGuard).
 */
public interface Watchable {
}
