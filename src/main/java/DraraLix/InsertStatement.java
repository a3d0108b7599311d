package DraraLix;

/**
 * INSERT INTO table (columns) VALUES (values) as built in code (RowFilter); each SqlColumn
 * carries its value. SqlBuilder writes its SQL.
 */
public class InsertStatement extends SqlStatement {
    /**
     * In column order, each SqlColumn holding the value it inserts.
     */
    NodeList<SqlColumn> columns;

    /** sql is the statement's text, or null when it is built in code. */
    public InsertStatement(String sql) {
        // The superclass gets null and the text is set here instead; null text means SqlBuilder
        // writes the SQL.
        super(null);
        this.sql = sql;
    }

    public void setTable(TableSource target) {
        setSource(target);
    }

    /** The query the statement takes its rows from; RowFilter builds it from values, so none. */
    public QueryExpression getQuery() {
        // Always null; the rows come from the values carried by the columns.
        return null;
    }

    public void setColumns(NodeList<SqlColumn> columns) {
        this.columns = columns;
    }
}
