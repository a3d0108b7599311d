package DraraLix;

/**
 * A prepared or running statement that holds resources until closed.
 */
public interface StatementHandle {
    /**
     * Releases what the statement holds; callers close it once done with it, also after a failure.
     */
    void close() throws Exception;
}
