package DraraLix;

/**
 * Keeps the task an IteratingListener runs through in the session state; the handle is what the
 * listener is attached to and resumed with.
 */
public class IteratorHolder {
    public final Object handle;

    public IteratorHolder(BackgroundTask task) {
        // The handle is the task object itself, so a listener attached to it resumes that same
        // task.
        this.handle = task;
    }
}
