package DraraLix;

/**
 * DELETE FROM table [WHERE condition] as built in code (RowFilter).
 */
public class DeleteStatement extends SqlStatement {
    SqlCondition where;

    /** sql is the statement's text, or null when it is built in code. */
    public DeleteStatement(String sql) {
        // Starts with no source; setTable supplies the target table later.
        super(null);
        // Set after the base constructor, so this text is what the statement carries.
        this.sql = sql;
    }

    public void setTable(TableSource target) {
        // The target table is stored as the statement's source.
        setSource(target);
    }

    /** The query the statement takes its rows from; RowFilter builds it from values, so none. */
    public QueryExpression getQuery() {
        return null;
    }

    public void setWhere(SqlCondition where) {
        this.where = where;
    }
}
