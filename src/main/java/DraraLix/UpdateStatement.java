package DraraLix;

/**
 * UPDATE table SET column = value, ... [WHERE condition] as built in code (RowFilter).
 */
public class UpdateStatement extends SqlStatement {
    NodeList<SqlColumn> columns;
    SqlCondition where;

    /** sql is the statement's text, or null when it is built in code. */
    public UpdateStatement(String sql) {
        // The statement starts with no source; setTable gives it its target.
        super(null);
        this.sql = sql;
    }

    public void setTable(TableSource target) {
        setSource(target);
    }

    /** The query the statement takes its rows from; RowFilter builds it from values, so none. */
    public QueryExpression getQuery() {
        return null;
    }

    public void setColumns(NodeList<SqlColumn> columns) {
        this.columns = columns;
    }

    public void setWhere(SqlCondition where) {
        this.where = where;
    }
}
