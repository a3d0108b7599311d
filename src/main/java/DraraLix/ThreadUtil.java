package DraraLix;

/**
 * Thread creation for helper tasks.
 */
final class ThreadUtil {

    /** A daemon thread running the task, not yet started, so it never keeps the JVM alive. */
    public static Thread newThread(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        // Returned unstarted, so the caller decides when it runs.
        return thread;
    }
}
