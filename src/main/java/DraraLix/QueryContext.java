package DraraLix;

import java.util.Map;

/**
 * The input of one request to the connector: the query, the values of its parameters and the
 * statement text.
 */
public class QueryContext {
    private final Query query;
    private final Map<String, Object> parameters;
    private final String text;

    public QueryContext(Query query, Map<String, Object> parameters, String text) {
        this.query = query;
        this.parameters = parameters;
        this.text = text;
    }

    /** The query alone, without parameter values or text. */
    public QueryContext(Query query) {
        // Parameters and text are null here, not empty.
        this(query, null, null);
    }

    public Query getQuery() {
        return query;
    }

    /** The table written to (INSERT, UPDATE, DELETE, UPSERT) or procedure run (EXEC); null for a SELECT. */
    public TableNode getTarget() {
        // EXEC counts as a target too; only a SELECT or a null query gives null.
        return query == null || query.getType() == QueryType.SELECT ? null : query.getTable();
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public String getText() {
        return text;
    }
}
