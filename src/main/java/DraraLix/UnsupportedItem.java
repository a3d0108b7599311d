package DraraLix;

/**
 * A part of the query that was not pushed down (a WHERE expression or an ORDER BY item) and is
 * left to the engine.
 */
public class UnsupportedItem {
    public final Object item;
    public final ClauseType clause;

    /**
     * clause says where the item came from, WHERE or ORDER BY.
     */
    public UnsupportedItem(Object item, ClauseType clause) {
        this.item = item;
        this.clause = clause;
    }
}
