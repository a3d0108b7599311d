package DraraLix;

/**
 * Runs a query against the connection itself, for a statement sent to the system tables that
 * names no schema: prepare() makes the connection's pipeline and the query of the statement,
 * execute() runs it with the mode as its flags.
 */
class DefaultQueryCommand {
    private ConnectionInfo connection;
    private QueryInfo queryInfo;
    private int mode;
    private Pipeline pipeline;
    private Query query;

    public void setConnection(ConnectionInfo connection) {
        this.connection = connection;
    }

    public void setQueryInfo(QueryInfo queryInfo) {
        this.queryInfo = queryInfo;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Must run before execute, because it sets the pipeline and the query that execute uses.
     */
    public void prepare() throws Exception {
        // The pipeline opened here is never closed by this class.
        pipeline = MetadataUtils.createPipeline(connection, PipelineOption.DEFAULT, null);
        pipeline.open();
        // setConnection and setQueryInfo must come first. The query is built from the statement's
        // syntax tree.
        query = pipeline.createQuery(queryInfo.getSyntaxTree());
    }

    public QueryResult execute(QueryOptions options) throws Exception {
        // The mode from setMode is passed as the flags; it is 0 if setMode was never called.
        return pipeline.executeQuery(query, options, mode);
    }
}
