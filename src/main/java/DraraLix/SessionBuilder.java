package DraraLix;

import java.util.UUID;

/**
 * The connection's provider session: its id, the state kept across requests, and the background
 * tasks its iterating listeners run in.
 */
public class SessionBuilder {
    private final String id;
    final SessionState state = new SessionState();

    /** A session of the connection; with no id given, a new one. */
    public SessionBuilder(Context context, String id) {
        // A null id gets a random UUID, so no two such sessions share one. A given id is kept as
        // it is, even when empty.
        this.id = id != null ? id : UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    /**
     * Each call makes a new task, and the session keeps no reference to it.
     */
    public BackgroundTask createTask(RequestProcessor processor, String id) {
        return new BackgroundTask(processor, id);
    }
}
