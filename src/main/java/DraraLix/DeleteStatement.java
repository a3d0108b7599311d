package DraraLix;

/**
 * DELETE FROM table [WHERE condition] as built in code (RowFilter).
 */
public class DeleteStatement extends SqlStatement {
    TableSource target;
    SqlCondition where;

    /** sql is the statement's text, or null when it is built in code. */
    public DeleteStatement(String sql) {
        super(null);
        this.sql = sql;
    }

    public void setTable(TableSource target) {
        this.target = target;
    }

    public void setWhere(SqlCondition where) {
        this.where = where;
    }
}
