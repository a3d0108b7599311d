package DraraLix;

/**
 * Stand-in for the SQL engine's statement factory: parses SQL into a query prepared on a
 * connection.
 */
class StatementFactory {

    PreparedQuery create(DbConnection connection, int flags, String sql) throws ConnectorException {
        // Each call parses sql anew; flags pass through unchanged.
        return new PreparedQuery(connection, flags, new QueryParser().parse(sql));
    }
}
