package DraraLix;

/**
 * Oracle: double-quoted names (DatabaseDriver.quoteName upper-cases them), batches, and row
 * bounds as OFFSET ... FETCH (Oracle 12c and later). The other Oracle drivers extend it.
 */
class OracleDriver extends DatabaseDriver {
    /**
     * Subclasses inherit getSqlDialect, so every Oracle driver shares this one dialect.
     */
    private static final SqlDialect dialect = new DefaultTypeMapper();

    /**
     * Keeps the default driver class of whichever class is created.
     */
    OracleDriver() {
    }

    /** A driver that loads the given class rather than the default one. */
    OracleDriver(String driverClassName) {
        setDriverClassName(driverClassName);
    }

    @Override public SqlDialect getSqlDialect() { return OracleDriver.dialect; }

    @Override public String getDefaultDriverClass() { return "oracle.jdbc.OracleDriver"; }

    /**
     * Subclasses override this, so a new instance keeps the subclass and its default driver class.
     */
    @Override public DatabaseDriver createInstance() { return new OracleDriver(); }

    @Override public boolean supportsBatch() { return true; }

    @Override public boolean supportsLimit() { return true; }

    @Override public boolean supportsOffset() { return true; }
}
