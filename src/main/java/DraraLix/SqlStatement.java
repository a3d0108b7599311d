package DraraLix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The root of a parsed statement: the table it names, its SQL text and its ? / @name parameters.
 */
public abstract class SqlStatement {
    protected final TableNode table;
    String sql;
    final List<ValueExpr> parameters = new ArrayList<ValueExpr>();
    private Map<String, Object> boundValues = new java.util.HashMap<String, Object>();

    protected SqlStatement(TableNode table) {
        this.table = table;
    }

    public QueryInfo getInfo() {
        return new QueryInfo(table, sql, this);
    }

    /**
     * Gives the parameters their values, looked up by name in any case: "1", "2" ... for the ?
     * parameters in order, the name without @ for @name.
     */
    /** The values the parameters were last bound to, by name. */
    public Map<String, Object> getParameters() {
        return boundValues;
    }

    public void bindParameters(Map<String, ?> values) throws ConnectorException {
        if (values != null) boundValues = new java.util.HashMap<String, Object>(values);
        for (ValueExpr p : parameters) {
            boolean found = false;
            if (values != null) {
                for (Map.Entry<String, ?> e : values.entrySet()) {
                    if (p.parameter.equalsIgnoreCase(e.getKey())) {
                        p.bind(e.getValue());
                        found = true;
                        break;
                    }
                }
            }
            if (!found)
                throw ErrorFactory.create(393217, ErrorSource.SQL, "No value is given for the parameter {0}.", p.parameter);
        }
    }
}
