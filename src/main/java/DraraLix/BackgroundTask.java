package DraraLix;

/**
 * A task of a session that runs a RequestProcessor for it, with a timeout in seconds.
 */
public class BackgroundTask {
    private final RequestProcessor processor;
    private final String sessionId;
    /**
     * In seconds; stays 0 until setTimeout is called.
     */
    private int timeout;

    public BackgroundTask(RequestProcessor processor, String sessionId) {
        this.processor = processor;
        this.sessionId = sessionId;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
