package DraraLix;

/**
 * Checks that a query can run on its own: it reads a table.
 */
class QueryValidator {

    static void validate(SelectQuery query) throws ConnectorException {
        // A query that names no table is refused here, before anything runs.
        if (query.getTable() == null)
            throw ErrorFactory.create(393217, ErrorSource.SQL, "The query names no table.");
    }
}
