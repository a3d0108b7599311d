package DraraLix;

/**
 * SQL Server: bracketed names, databases as catalogs and batches. Its OFFSET ... FETCH needs an
 * ORDER BY, so LIMIT and OFFSET are reported unsupported and rows are bounded after reading.
 */
class SqlServerDriver extends DatabaseDriver {
    private static final SqlDialect dialect = new DefaultTypeMapper();

    @Override public SqlDialect getSqlDialect() { return SqlServerDriver.dialect; }

    @Override public String getDefaultDriverClass() { return "com.microsoft.sqlserver.jdbc.SQLServerDriver"; }

    /**
     * Names are bracketed, so a column x is written [x].
     */
    @Override public String getQuotePattern() { return "[%s]"; }

    @Override public DatabaseDriver createInstance() { return new SqlServerDriver(); }

    @Override public boolean supportsBatch() { return true; }

    /**
     * Reported false because OFFSET ... FETCH needs an ORDER BY; rows are bounded after reading
     * instead.
     */
    @Override public boolean supportsLimit() { return false; }

    @Override public boolean supportsOffset() { return false; }

    @Override public boolean supportsCatalogs() { return true; }
}
