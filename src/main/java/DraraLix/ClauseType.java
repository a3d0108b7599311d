package DraraLix;

/**
 * The clause an UnsupportedItem comes from.
 */
public enum ClauseType {
    /**
     * Where is the filter, OrderBy the sort; the names are cased unlike ClausePosition.
     */
    Where, OrderBy
}
