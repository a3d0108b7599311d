package DraraLix;

/**
 * The JDBC-ODBC bridge: the database behind it is unknown, so only standard SQL is written,
 * without batches or row bounds.
 */
class OdbcBridgeDriver extends DatabaseDriver {
    /**
     * One dialect shared by every instance, the default mapping, since nothing database-specific
     * is assumed.
     */
    private static final SqlDialect dialect = new DefaultTypeMapper();

    @Override public SqlDialect getSqlDialect() { return OdbcBridgeDriver.dialect; }

    @Override public String getDefaultDriverClass() { return "sun.jdbc.odbc.JdbcOdbcDriver"; }

    /**
     * Returns a new driver each call, so per-instance settings are not shared.
     */
    @Override public DatabaseDriver createInstance() { return new OdbcBridgeDriver(); }

    @Override public boolean supportsBatch() { return false; }

    @Override public boolean supportsLimit() { return false; }

    @Override public boolean supportsOffset() { return false; }
}
