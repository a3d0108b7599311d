package DraraLix;

/**
 * Stand-in for the SQL engine's connection as constant folding (SalesloftExpressionEvaluator)
 * uses it: the connector connection, whose settings go with the values it makes, and the
 * pipeline that runs the queries it prepares.
 */
class DbConnection {
    final ConnectionInfo info;
    final Pipeline pipeline;

    DbConnection(ConnectionInfo info, Pipeline pipeline) {
        this.info = info;
        this.pipeline = pipeline;
    }

    /**
     * Each call makes a new factory; none is kept.
     */
    ResolverFactory getResolverFactory() {
        return new ResolverFactory();
    }

    SettingsContext getTypeSettings() {
        // The connection info itself serves as the type settings, so values follow the
        // connection's settings.
        return info;
    }
}
