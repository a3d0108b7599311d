package DraraLix;

/**
 * The direction of an ORDER BY item.
 */
public enum SortOrder {
    /**
     * Only Desc adds a keyword; Asc writes none and leaves the database default.
     */
    Asc, Desc
}
