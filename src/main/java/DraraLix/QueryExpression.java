package DraraLix;

/**
 * A query that yields rows: a SELECT (SelectQuery) or two of them combined by UNION
 * (CompoundQuery).
 */
public abstract class QueryExpression extends Query {

    protected QueryExpression(TableNode table, NodeList<SelectColumn> columns, Expression condition) {
        // Always SELECT, so QueryContext.getTarget gives null for these queries.
        super(QueryType.SELECT, table, columns, condition);
    }
}
