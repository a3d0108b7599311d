package DraraLix;

/**
 * The query made from a statement for a session: the statement's kind, table, columns and
 * condition, with the statement itself kept as the one to run.
 */
public class ContextQuery extends Query {
    private final SqlStatement statement;

    public ContextQuery(Context context, SqlStatement statement) {
        // A statement that is not itself a Query becomes a SELECT with no columns and no
        // condition, keeping only its table.
        super(statement instanceof Query ? ((Query) statement).getType() : QueryType.SELECT, statement.table,
                statement instanceof Query ? ((Query) statement).getColumns() : new NodeList<SelectColumn>(),
                statement instanceof Query ? ((Query) statement).getCondition() : null);
        this.statement = statement;
        // The SQL text comes from the statement the query was made from.
        this.sql = statement.sql;
    }

    @Override
    public SqlStatement getStatement() {
        return statement;
    }
}
