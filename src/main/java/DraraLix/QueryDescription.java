package DraraLix;

/**
 * The result columns a query will return.
 */
public class QueryDescription {
    private final ColumnInfo[] columns;

    /**
     * The array is kept and returned as given.
     */
    public QueryDescription(ColumnInfo[] columns) {
        this.columns = columns;
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }
}
