package DraraLix;

/**
 * The configuration of a paged read: the number of rows of a page (its capacity) and the row the
 * page starts at (0 for the first row).
 */
public class PagingInfo extends MapConfig {
    private final int pageOffset;

    public PagingInfo(int pageSize, int pageOffset) {
        // The page size is stored as the map's capacity, which getPageSize reads back.
        super(pageSize);
        this.pageOffset = pageOffset;
    }

    public int getPageSize() {
        return getCapacity();
    }

    public int getPageOffset() {
        return pageOffset;
    }
}
