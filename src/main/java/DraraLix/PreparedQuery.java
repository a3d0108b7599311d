package DraraLix;

/**
 * Stand-in for the SQL engine's prepared statement: runs the parsed statement through the
 * connection's pipeline with the parameter values (null: none).
 */
class PreparedQuery {
    private final DbConnection connection;
    private final int flags;
    private final SqlStatement statement;

    PreparedQuery(DbConnection connection, int flags, SqlStatement statement) {
        this.connection = connection;
        this.flags = flags;
        this.statement = statement;
    }

    ResultSet execute(ParameterSet parameters) throws Exception {
        // Parameters are bound before a query is made from the statement, so each run uses the
        // values just given.
        statement.bindParameters(parameters);
        Pipeline pipeline = connection.pipeline;
        // Every run gets a new QueryOptions and the flags given at construction.
        return pipeline.executeQuery(pipeline.createQuery(statement), new QueryOptions(), flags).getResultSet();
    }
}
