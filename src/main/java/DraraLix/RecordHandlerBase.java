package DraraLix;

/**
 * Base of a record handler: holds the RecordListener it runs requests with (none by default).
 */
public abstract class RecordHandlerBase {
    /**
     * Null when the handler was made without a listener, so check it before running a request.
     */
    protected final RecordListener listener;

    protected RecordHandlerBase(RecordListener listener) {
        this.listener = listener;
    }
}
