package DraraLix;

/**
 * Google BigQuery: back-quoted names, batches and LIMIT/OFFSET
 * (the PostgreSQL dialect); it has no upsert without key columns.
 */
class BigQueryDriver extends DatabaseDriver {

    /**
     * The PostgreSQL dialect supplies the LIMIT/OFFSET syntax. The back quotes come from
     * getQuotePattern, where %s is the name.
     */
    @Override public SqlDialect getSqlDialect() { return SqlDialect.POSTGRESQL; }

    @Override public String getDefaultDriverClass() { return "com.simba.googlebigquery.jdbc.Driver"; }

    @Override public String getQuotePattern() { return "`%s`"; }

    @Override public DatabaseDriver createInstance() { return new BigQueryDriver(); }

    @Override public boolean supportsBatch() { return true; }

    @Override public boolean supportsLimit() { return true; }

    @Override public boolean supportsOffset() { return true; }
}
