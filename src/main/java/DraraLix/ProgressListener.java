package DraraLix;

/**
 * Listener that ProgressForwarder passes the ProgressTask events on to.
 */
public interface ProgressListener {
    /**
     * Same signatures as ProgressTask's events, so events can be passed on unchanged.
     */
    void onProgress(int percent, int optionalData, boolean[] dirs);

    void onEvent(int type, String url, String group, long itemId, String user, String userId, String date);
}
