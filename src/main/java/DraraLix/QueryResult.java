package DraraLix;

/**
 * The outcome of a query: its rows, if any, and the number of affected rows.
 */
public class QueryResult {
    private final ResultSet resultSet;
    private final int affectedCount;

    public QueryResult(ResultSet resultSet, int affectedCount) {
        this.resultSet = resultSet;
        this.affectedCount = affectedCount;
    }

    /** The rows, or null for a statement that returns none. */
    public ResultSet getResultSet() {
        return resultSet;
    }

    /**
     * -1 when no count applies, as for the result of executeUnion.
     */
    public int getAffectedCount() {
        return affectedCount;
    }

    public void close() throws Exception {
        // A null result set is skipped, so close also works for statements that return no rows.
        if (resultSet != null) resultSet.close();
    }
}
