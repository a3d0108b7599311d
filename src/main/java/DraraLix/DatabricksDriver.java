package DraraLix;

/**
 * Databricks: back-quoted names, batches and LIMIT/OFFSET
 * (the PostgreSQL dialect); it has no upsert without key columns.
 */
class DatabricksDriver extends DatabaseDriver {

    /**
     * The PostgreSQL dialect gives the LIMIT/OFFSET syntax, while names still take back quotes
     * from getQuotePattern.
     */
    @Override public SqlDialect getSqlDialect() { return SqlDialect.POSTGRESQL; }

    @Override public String getDefaultDriverClass() { return "com.databricks.client.jdbc.Driver"; }

    /**
     * %s takes the name: Orders becomes `Orders`.
     */
    @Override public String getQuotePattern() { return "`%s`"; }

    @Override public DatabaseDriver createInstance() { return new DatabricksDriver(); }

    @Override public boolean supportsBatch() { return true; }

    @Override public boolean supportsLimit() { return true; }

    @Override public boolean supportsOffset() { return true; }
}
