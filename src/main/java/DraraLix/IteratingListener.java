package DraraLix;

/**
 * A RecordListener that runs its request through a task kept in the session: it is attached to
 * the task's handle once, and resumed with it on the calls that follow.
 */
public interface IteratingListener extends RecordListener {
    /**
     * Called once, before any resume with the same handle.
     */
    void attach(Object handle);

    /**
     * Resumes the task whose handle the listener was attached to.
     */
    void resume(Object handle, ConnectorContext ctx) throws ConnectorException;
}
