package DraraLix;

/**
 * INSERT INTO table (columns) VALUES (values) as built in code (RowFilter); each SqlColumn
 * carries its value. SqlBuilder writes its SQL.
 */
public class InsertStatement extends SqlStatement {
    TableSource target;
    NodeList<SqlColumn> columns;

    /** sql is the statement's text, or null when it is built in code. */
    public InsertStatement(String sql) {
        super(null);
        this.sql = sql;
    }

    public void setTable(TableSource target) {
        this.target = target;
    }

    public void setColumns(NodeList<SqlColumn> columns) {
        this.columns = columns;
    }
}
