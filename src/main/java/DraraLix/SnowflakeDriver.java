package DraraLix;

/**
 * Snowflake: double-quoted names, batches and LIMIT/OFFSET
 * (the PostgreSQL dialect); it has no upsert without key columns.
 */
class SnowflakeDriver extends DatabaseDriver {

    /**
     * Snowflake takes PostgreSQL-style SQL, so quoting and LIMIT/OFFSET come from that dialect.
     */
    @Override public SqlDialect getSqlDialect() { return SqlDialect.POSTGRESQL; }

    @Override public String getDefaultDriverClass() { return "net.snowflake.client.jdbc.SnowflakeDriver"; }

    @Override public DatabaseDriver createInstance() { return new SnowflakeDriver(); }

    @Override public boolean supportsBatch() { return true; }

    @Override public boolean supportsLimit() { return true; }

    @Override public boolean supportsOffset() { return true; }
}
