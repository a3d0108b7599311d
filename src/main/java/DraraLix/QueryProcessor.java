package DraraLix;

/**
 * Turns statements and queries into parsed queries for the session they run in.
 */
public interface QueryProcessor {
    ParsedQuery parseAsQuery(SqlStatement statement) throws Exception;

    ParsedQuery parseQuery(Query query) throws Exception;

    ParsedQuery parseStatement(SqlStatement statement) throws Exception;

    void setContext(Context context);
}
