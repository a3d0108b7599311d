/*
 * Declares what a pipeline step answers: connection and transaction control, catalog metadata
 * lookups, and the life of a query from creation through description and execution to closing.
 * Every method may throw, so a step can pass on the failure of the step it wraps.
 */
package DraraLix;

/**
 * One step of the request pipeline; each step wraps the next one.
 */
public interface Pipeline {
    boolean isClosed() throws Exception;

    void setAutoCommit(boolean flag) throws Exception;

    void commit() throws Exception;

    void rollback() throws Exception;

    void open() throws Exception;

    void setTimeout(int value) throws Exception;

    void close() throws Exception;

    CatalogInfo[] getCatalogs() throws Exception;

    SchemaInfo[] getSchemas(String name) throws Exception;

    TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception;

    KeyInfo[] getTableKeys(String catalog, String schema, String table) throws Exception;

    IndexInfo[] getIndexes(String catalog, String schema, String table, int flag) throws Exception;

    ColumnDetail[] getColumnDetails(String catalog, String schema, String table) throws Exception;

    KeyRelation[] getParentKeys(String catalog, String schema, String table) throws Exception;

    TableReference[] getReferences(String catalog, String schema, String table) throws Exception;

    KeyRelation[] getChildKeys(String catalog, String schema, String table) throws Exception;

    TableReference[] getReferencedBy(String catalog, String schema, String table) throws Exception;

    /**
     * Turns a parsed statement into the Query that describeQuery, executeQuery and closeQuery
     * take; PreparedQuery binds parameters on the statement first and passes the result straight
     * to executeQuery.
     */
    Query createQuery(SqlStatement statement) throws Exception;

    QueryDescription describeQuery(Query query) throws Exception;

    /**
     * Flags are passed through as the caller gives them; PreparedQuery hands over its own flags
     * with a fresh QueryOptions and reads the result set from what is returned.
     */
    QueryResult executeQuery(Query query, QueryOptions options, int flags) throws Exception;

    void cancel() throws Exception;

    void flush() throws Exception;

    void reset() throws Exception;

    Pipeline getNext() throws Exception;

    void closeQuery(Query query) throws Exception;
}
