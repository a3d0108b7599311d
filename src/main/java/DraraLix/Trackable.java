package DraraLix;

/**
 * A task that is kept while its result set is open (ConnectionTracker).
 */
public interface Trackable {
}
