package DraraLix;

/**
 * A JDBC connector of this driver's kind (DatabaseDriver.forConnectionString tells it by its class
 * name) with no entry of its own: it takes the connector's own SQL, with LIMIT/OFFSET and UPSERT.
 */
class ConnectorDriver extends GenericDriver {

    ConnectorDriver(String driverClassName) {
        super(driverClassName);
    }

    @Override public SqlDialect getSqlDialect() { return SqlDialect.DEFAULT; }

    @Override public DatabaseDriver createInstance() { return new ConnectorDriver(getDriverClassName()); }

    @Override public boolean supportsLimit() { return true; }

    @Override public boolean supportsOffset() { return true; }
}
