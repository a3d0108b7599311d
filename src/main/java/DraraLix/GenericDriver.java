package DraraLix;

/**
 * A JDBC driver with no entry of its own: its class is the name it was asked for, and only
 * standard SQL is written, with batches but without row bounds.
 */
class GenericDriver extends DatabaseDriver {
    /**
     * One dialect is shared by all instances; it writes only standard SQL.
     */
    private static final SqlDialect dialect = new DefaultTypeMapper();
    private final String defaultDriverClass;

    GenericDriver(String driverClassName) {
        this.defaultDriverClass = driverClassName;
    }

    @Override public SqlDialect getSqlDialect() { return GenericDriver.dialect; }

    @Override public String getDefaultDriverClass() { return defaultDriverClass; }

    /**
     * The copy takes the driver class name in use as its default.
     */
    @Override public DatabaseDriver createInstance() { return new GenericDriver(getDriverClassName()); }

    @Override public boolean supportsBatch() { return true; }

    /**
     * No LIMIT is written into the SQL.
     */
    @Override public boolean supportsLimit() { return false; }

    /**
     * No OFFSET is written into the SQL.
     */
    @Override public boolean supportsOffset() { return false; }
}
