/*
 * Base decorator for the Pipeline chain: every method passes its arguments unchanged to the step
 * after it and returns that step's result or throws its exception. A subclass overrides only the
 * calls it changes and can call next itself for the rest. Calls travel down the chain in the order
 * steps were linked at construction. The next field and the context field are fixed for the step's
 * lifetime and visible to subclasses.
 */
package DraraLix;

/**
 * A pipeline step that hands every call to the next step; steps override what they add.
 */
abstract class ForwardingPipeline implements Pipeline {
    protected final Context context;
    /**
     * The step each call is forwarded to; it must be non-null, as every method dereferences it
     * without a check.
     */
    protected final Pipeline next;

    /**
     * Both references are set once here; a step cannot be relinked later.
     */
    protected ForwardingPipeline(Context context, Pipeline next) {
        this.context = context;
        this.next = next;
    }

    /**
     * Each forwarder declares Exception, so checked failures of later steps reach the caller
     * unwrapped.
     */
    @Override public boolean isClosed() throws Exception { return next.isClosed(); }
    @Override public void setAutoCommit(boolean flag) throws Exception { next.setAutoCommit(flag); }
    @Override public void commit() throws Exception { next.commit(); }
    @Override public void rollback() throws Exception { next.rollback(); }
    @Override public void open() throws Exception { next.open(); }
    @Override public void setTimeout(int value) throws Exception { next.setTimeout(value); }
    /**
     * An override of close that holds resources of its own still has to call next.close(), or the
     * rest of the chain stays open.
     */
    @Override public void close() throws Exception { next.close(); }
    @Override public CatalogInfo[] getCatalogs() throws Exception { return next.getCatalogs(); }
    @Override public SchemaInfo[] getSchemas(String name) throws Exception { return next.getSchemas(name); }
    @Override public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception { return next.getTables(catalog, schema, table, types); }
    @Override public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception { return next.getColumns(catalog, schema, table, column); }
    @Override public KeyInfo[] getTableKeys(String catalog, String schema, String table) throws Exception { return next.getTableKeys(catalog, schema, table); }
    @Override public IndexInfo[] getIndexes(String catalog, String schema, String table, int flag) throws Exception { return next.getIndexes(catalog, schema, table, flag); }
    @Override public ColumnDetail[] getColumnDetails(String catalog, String schema, String table) throws Exception { return next.getColumnDetails(catalog, schema, table); }
    @Override public KeyRelation[] getParentKeys(String catalog, String schema, String table) throws Exception { return next.getParentKeys(catalog, schema, table); }
    @Override public TableReference[] getReferences(String catalog, String schema, String table) throws Exception { return next.getReferences(catalog, schema, table); }
    @Override public KeyRelation[] getChildKeys(String catalog, String schema, String table) throws Exception { return next.getChildKeys(catalog, schema, table); }
    @Override public TableReference[] getReferencedBy(String catalog, String schema, String table) throws Exception { return next.getReferencedBy(catalog, schema, table); }
    /**
     * Query creation, description, execution and closing each pass through untouched; a step that
     * intercepts one of them sees the same Query object the next step created.
     */
    @Override public Query createQuery(SqlStatement statement) throws Exception { return next.createQuery(statement); }
    @Override public QueryDescription describeQuery(Query query) throws Exception { return next.describeQuery(query); }
    @Override public QueryResult executeQuery(Query query, QueryOptions options, int flags) throws Exception { return next.executeQuery(query, options, flags); }
    @Override public void cancel() throws Exception { next.cancel(); }
    @Override public void flush() throws Exception { next.flush(); }
    @Override public void reset() throws Exception { next.reset(); }
    /**
     * Lets callers walk the chain step by step; this is the only method here that does not
     * forward.
     */
    @Override public Pipeline getNext() { return next; }
    @Override public void closeQuery(Query query) throws Exception { next.closeQuery(query); }
}
