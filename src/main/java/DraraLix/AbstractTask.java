package DraraLix;

/**
 * A task of a connection that holds only while its owner does: subclasses say, with
 * isOwnerValid, whether their owner is still there and open.
 */
public abstract class AbstractTask {
    protected final Connection2 connection;

    protected AbstractTask(Connection2 connection) {
        this.connection = connection;
    }

    /**
     * Subclasses answer whether the owning connection still exists and is open.
     */
    protected abstract boolean isOwnerValid();
}
