package DraraLix;

/**
 * Holder of a metadata cache; its status tells whether its table list is complete.
 */
public class CatalogOwner {
    /**
     * Starts Empty; reset() puts it back there.
     */
    public CacheState status = CacheState.Empty;

    /** Forgets the cached state: the list is no longer complete. */
    public void reset() {
        status = CacheState.Empty;
    }
}
