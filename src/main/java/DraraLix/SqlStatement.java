package DraraLix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The root of a parsed statement: the table it names, its SQL text and its ? / @name parameters.
 */
public abstract class SqlStatement {
    protected TableNode table;
    String sql;
    final List<ValueExpr> parameters = new ArrayList<ValueExpr>();
    private Map<String, Object> boundValues = new java.util.HashMap<String, Object>();

    protected SqlStatement(TableNode table) {
        this.table = table;
        // The table points back at its statement; setSource keeps that link for a new table.
        if (table != null) table.statement = this;
    }

    /** The table as a source that can be qualified, or null when the statement names none. */
    public TableSource getSource() {
        if (table == null || table instanceof TableSource)
            return (TableSource) table;
        // A plain table is rebuilt as a TableSource of the same catalog, schema and name, so each
        // call returns a new object.
        return TableSource.builder(table.getCatalog(), table.getSchema(), table.getName()).build();
    }

    /** Replaces the table, such as by the same one qualified with the default catalog and schema. */
    public void setSource(TableSource source) {
        table = source;
        if (source != null) source.statement = this;
    }

    public QueryInfo getInfo() {
        return new QueryInfo(table, sql, this);
    }

    /** The values the parameters were last bound to, by name. */
    public Map<String, Object> getParameters() {
        return boundValues;
    }

    /**
     * Gives the parameters their values, looked up by name in any case: "1", "2" ... for the ?
     * parameters in order, the name without @ for @name.
     */
    public void bindParameters(Map<String, ?> values) throws ConnectorException {
        // Bound values are replaced only when values is given; with null the last ones stay, and
        // any parameter then fails the check below.
        if (values != null) boundValues = new java.util.HashMap<String, Object>(values);
        for (ValueExpr p : parameters) {
            boolean found = false;
            if (values != null) {
                for (Map.Entry<String, ?> e : values.entrySet()) {
                    // Names match ignoring case; the first matching key wins.
                    if (p.parameter.equalsIgnoreCase(e.getKey())) {
                        p.bind(e.getValue());
                        found = true;
                        break;
                    }
                }
            }
            // The first unmatched parameter stops binding; those before it keep their new values.
            if (!found)
                throw ErrorFactory.create(393217, ErrorSource.SQL, "No value is given for the parameter {0}.", p.parameter);
        }
    }
}
