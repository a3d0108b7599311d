package DraraLix;

/**
 * Errors in a query's text.
 */
final class QueryErrors {

    public static ConnectorException create(String message) {
        // Every error made here is marked as coming from SQL.
        return ExceptionFactory.create(ErrorSource.SQL, message);
    }
}
