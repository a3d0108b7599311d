package DraraLix;

/**
 * MySQL: back-quoted names, databases as catalogs, batches, LIMIT/OFFSET and upserts as
 * INSERT ... ON DUPLICATE KEY UPDATE. The MySQL-compatible databases extend it.
 */
class MysqlDriver extends DatabaseDriver {

    @Override public SqlDialect getSqlDialect() { return SqlDialect.MYSQL; }

    @Override public String getDefaultDriverClass() { return "com.mysql.jdbc.Driver"; }

    /**
     * %s takes the name, so order becomes `order`.
     */
    @Override public String getQuotePattern() { return "`%s`"; }

    /**
     * Subclasses must override this, or their copies come back as plain MysqlDriver.
     */
    @Override public DatabaseDriver createInstance() { return new MysqlDriver(); }

    @Override public boolean supportsBatch() { return true; }

    @Override public boolean supportsLimit() { return true; }

    @Override public boolean supportsOffset() { return true; }

    @Override public boolean supportsCatalogs() { return true; }
}
