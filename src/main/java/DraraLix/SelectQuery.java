package DraraLix;

/**
 * A SELECT: the query's columns and condition, with ORDER BY, LIMIT and OFFSET.
 */
public class SelectQuery extends QueryExpression {
    private final NodeList<OrderByItem> orderBy;
    private final Expression limit;
    private final Expression offset;

    public SelectQuery(TableNode table, NodeList<SelectColumn> columns, Expression condition,
            NodeList<OrderByItem> orderBy, Expression limit, Expression offset) {
        super(table, columns, condition);
        this.orderBy = orderBy;
        this.limit = limit;
        this.offset = offset;
    }

    /** A SELECT built in code (sql null) with no table, columns or condition yet. */
    public SelectQuery(String sql) {
        // The delegated constructor takes no SQL text, so sql is set afterwards. The columns and
        // ORDER BY start empty, never null.
        this(null, new NodeList<SelectColumn>(), null, new NodeList<OrderByItem>(), null, null);
        this.sql = sql;
    }

    public void setColumns(NodeList<SelectColumn> columns) {
        // Replaces the first entry of getRows, which is where the column list is held.
        getRows().set(0, columns);
    }

    /** The ORDER BY items, in order. */
    public NodeList<OrderByItem> getOrderBy() {
        return orderBy;
    }

    /** HAVING is not parsed (there is no GROUP BY), so this is always null. */
    public Expression getHaving() {
        return null;
    }

    /** The LIMIT value, or null. */
    public Expression getLimit() {
        return limit;
    }

    /** The OFFSET value, or null. */
    public Expression getOffset() {
        return offset;
    }
}
