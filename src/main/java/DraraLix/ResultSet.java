package DraraLix;

/**
 * Rows of a query result, read forward: next() moves to the next row, getValue reads a column of
 * the current row (0-based), getColumns describes the columns.
 */
public interface ResultSet {
    /**
     * Has to return true before the first getValue.
     */
    boolean next() throws Exception;

    Object getValue(int index) throws Exception;

    ColumnInfo[] getColumns() throws Exception;

    void close() throws Exception;
}
