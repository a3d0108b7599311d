package DraraLix;

/**
 * Base of the metadata caches: a MetadataSource that can be initialized, cleared, invalidated and
 * refreshed, and that hands out lock objects.
 */
public abstract class MetadataCache implements MetadataSource, LockingMetadataStore {
    protected final ConfigContext context;

    protected MetadataCache(ConfigContext context) {
        this.context = context;
    }

    /**
     * Each subclass decides what loading means.
     */
    public abstract void initialize() throws Exception;

    public abstract void clearCache() throws Exception;

    /** Drops what is cached for the object; objectType names its kind (e.g. "SCHEMA"). */
    public abstract void invalidate(String catalog, String schema, String table, String objectType, String newName) throws Exception;

    public abstract void refresh() throws Exception;

    /**
     * Differs from getTableLock in its last argument, which is a table type rather than a name.
     */
    public abstract Object getLock(String catalog, String schema, String table, String tableType) throws Exception;

    /** When the cached metadata was loaded, in milliseconds; 0 when unknown. */
    public abstract long getTimestamp();
}
