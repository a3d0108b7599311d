package DraraLix;

import java.util.Map;
import java.util.TreeMap;

/**
 * The variables of a query: those given, else the values bound to the parameters of the
 * statement that names the source table, by name in any case.
 */
class DefaultRowContext implements RowContext {
    /**
     * Keys match in any case: "Id" and "ID" are one variable, and the later put wins.
     */
    private final Map<String, Object> variables = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    DefaultRowContext(DbConnection connection, TableNode source, Map<String, Object> variables) {
        // Variables that are given replace the statement's parameters entirely; the two are never
        // merged.
        if (variables != null)
            this.variables.putAll(variables);
        else if (source != null && source.statement != null)
            this.variables.putAll(source.statement.getParameters());
    }

    @Override
    public Map<String, Object> getVariables() {
        return variables;
    }
}
