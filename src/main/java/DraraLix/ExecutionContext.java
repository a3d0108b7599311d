package DraraLix;

/**
 * What the engine runs a query on a table with: the connection, the query's context and the
 * table's columns.
 */
public class ExecutionContext {
    private final ConnectionInfo connection;
    private final QueryContext context;
    private final TableDefinition schema;

    /**
     * The three parts are kept as given; none of them is checked for null.
     */
    public ExecutionContext(ConnectionInfo connection, QueryContext context, TableDefinition schema) {
        this.connection = connection;
        this.context = context;
        this.schema = schema;
    }

    public ConnectionInfo getConnection() {
        return connection;
    }

    public QueryContext getContext() {
        return context;
    }

    public TableDefinition getSchema() {
        return schema;
    }
}
