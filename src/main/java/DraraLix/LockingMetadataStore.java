package DraraLix;

/**
 * A metadata store that hands out a lock object for each table.
 */
public interface LockingMetadataStore {
    /**
     * Implementations may throw while resolving the lock, so callers must handle Exception.
     */
    Object getTableLock(String catalog, String schema, String table, String tableName) throws Exception;
}
