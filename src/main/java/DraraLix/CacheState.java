package DraraLix;

/**
 * How much of a metadata list is cached: nothing, some entries, or the complete list.
 */
public enum CacheState {
    /**
     * Under Partial, an entry missing from the cache may still exist.
     */
    Empty, Partial, Full
}
