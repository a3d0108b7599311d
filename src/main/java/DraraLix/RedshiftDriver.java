package DraraLix;

/**
 * Amazon Redshift: double-quoted names, batches and LIMIT/OFFSET
 * (the PostgreSQL dialect); it has no upsert without key columns.
 */
class RedshiftDriver extends DatabaseDriver {

    /**
     * Quoting and LIMIT/OFFSET come from the PostgreSQL dialect.
     */
    @Override public SqlDialect getSqlDialect() { return SqlDialect.POSTGRESQL; }

    @Override public String getDefaultDriverClass() { return "com.amazon.redshift.jdbc.Driver"; }

    /**
     * Each call gives a new driver of this class.
     */
    @Override public DatabaseDriver createInstance() { return new RedshiftDriver(); }

    @Override public boolean supportsBatch() { return true; }

    @Override public boolean supportsLimit() { return true; }

    @Override public boolean supportsOffset() { return true; }
}
