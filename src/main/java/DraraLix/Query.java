package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed statement as the connector reads it: its kind, table, columns (the select list, or
 * the columns set by INSERT, UPDATE and EXEC with their values) and condition (WHERE).
 */
public class Query extends SqlStatement {
    private final QueryType type;
    private final Expression condition;
    private final List<NodeList<SelectColumn>> rows = new ArrayList<NodeList<SelectColumn>>();

    public Query(QueryType type, TableNode table, NodeList<SelectColumn> columns, Expression condition) {
        super(table);
        this.type = type;
        this.condition = condition;
        // The given columns become row 0; further INSERT rows go after it in the same list.
        rows.add(columns);
    }

    public QueryType getType() {
        return type;
    }

    public TableNode getTable() {
        return table;
    }

    /** The table's (or procedure's) name, or null. */
    public String getTableName() {
        return table == null ? null : table.getName();
    }

    public NodeList<SelectColumn> getColumns() {
        return rows.get(0);
    }

    /** Every row of an INSERT ... VALUES (...), (...); the first is getColumns(). */
    public List<NodeList<SelectColumn>> getRows() {
        return rows;
    }

    public Expression getCondition() {
        return condition;
    }

    /** The statement the query was made from. */
    public SqlStatement getStatement() {
        // The query is its own statement.
        return this;
    }
}
