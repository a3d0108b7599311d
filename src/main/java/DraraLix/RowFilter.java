/*
 * Turns lists of column values into one parameterized insert, upsert, update or delete statement,
 * and renders it to SQL text through a SqlBuilder. Callers fill the public fields and then call
 * render. Assignments supply the values written, and conditions become AND-ed equality filters.
 * Each value is moved into the shared parameters list under the name "_N", which matches a "@_N"
 * placeholder. N is the list's size at the moment the value is added, so placeholder numbers
 * follow the order the statement is built in.
 */
package DraraLix;

import java.util.ArrayList;

/**
 * Builds an insert, update or delete statement from before and after column values.
 */
public class RowFilter {

    public String catalogName = "";
    public String schemaName = "";
    public String tableName = "";
    /**
     * Column-equals-value pairs that become the WHERE filter of an update or delete; when there
     * are no assignments, these alone make render build a delete.
     */
    public ArrayList<ColumnValue> conditions = new ArrayList<ColumnValue>();
    public ArrayList<ColumnValue> assignments = new ArrayList<ColumnValue>();
    /**
     * Filled during render rather than by callers; each entry's name "_N" equals its index at the
     * time it was added.
     */
    public ArrayList<ColumnValue> parameters = new ArrayList<ColumnValue>();
    /**
     * When true and assignments exist, render takes the insert path and builds a SqlUpsert even if
     * conditions are present, so the conditions are not used.
     */
    public boolean useUpdate = false;
    /**
     * Chooses a catalog.schema.table source instead of the bare tableName; any empty part is
     * passed on as null.
     */
    public boolean qualified = false;

    public String render() throws Exception {
        return render(null);
    }

    public String render(SqlBuilder builder) throws Exception {
        SqlStatement cmd;

        if (assignments.size() == 0 && conditions.size() == 0) {
            throw ExceptionFactory.create(ErrorSource.CORE, "Unable to execute command: either 'after' or 'before' must be present.");
        }

        // With no assignments the result is a delete; with assignments, useUpdate or an empty
        // conditions list gives an insert, and otherwise an update. For example, condition id=5
        // plus assignment name=x with useUpdate false gives an update.
        if (assignments.size() == 0) {
            cmd = buildDelete();
        } else {
            if (useUpdate || conditions.size() == 0) {
                cmd = buildInsert();
            } else {
                cmd = buildUpdate();
            }
        }

        if (builder == null) {
            builder = SqlBuilder.getDefault();
        }
        return builder.build(cmd);
    }

    /**
     * Builds an update SQL command
     */
    private SqlStatement buildUpdate() {
        NodeList<SqlColumn> updateList = new NodeList<SqlColumn>();
        boolean skip;

        for (ColumnValue set : assignments) {
            skip = false;

            //Note: the SET clause is an assignment...do not handle it like a filter
            String value = set.value;

            // check if the conditions  has  a filter with same column name and VALUE as the current set
            for (ColumnValue condition : conditions) {
                // Only the first condition with the same name is checked; if its value equals the
                // new one, the column is left out of SET. For example, condition id=5 with
                // assignment id=5 drops id from SET, while assignment id=6 keeps it.
                if (condition.name.equals(set.name)) {
                    if (condition.value.equals(value)) {
                        skip = true;
                    }
                    break;
                }
            }

            if (!skip) {
                // SET values take lower indices than WHERE values, because buildWhereClause runs
                // after this loop; with two kept assignments, one condition and an empty list, SET
                // uses @_0 and @_1 and WHERE uses @_2.
                int paramIndex = parameters.size();
                updateList.add(new SqlColumn(stripQuotes(set.name), new SqlParameter("@_" + paramIndex)));
                parameters.add(new ColumnValue("_" + paramIndex, stripQuotes(set.value), set.type));
            }
        }

        TableSource table;
        if (qualified) {
            table = TableSource.qualified(
                    (OAuthUtil.isNullOrEmpty(catalogName) ? null : catalogName),
                    (OAuthUtil.isNullOrEmpty(schemaName) ? null : schemaName),
                    (OAuthUtil.isNullOrEmpty(tableName) ? null : tableName)
            ).build();
        } else {
            table = TableSource.named(tableName).build();
        }

        UpdateStatement cmd;
        cmd = new UpdateStatement(null);
        cmd.setTable(table);
        cmd.setWhere(buildWhereClause());
        cmd.setColumns(updateList);

        return cmd;
    }

    private SqlStatement buildInsert() {
        NodeList<SqlColumn> insertList = new NodeList<SqlColumn>();

        // Process all assignments...
        for (ColumnValue set : assignments) {
            int paramIndex = parameters.size();
            insertList.add(new SqlColumn(stripQuotes(set.name), new SqlParameter("@_" + paramIndex)));
            parameters.add(new ColumnValue("_" + paramIndex, stripQuotes(set.value), set.type));
        }

        TableSource table;
        if (qualified) {
            table = TableSource.qualified(
                    (OAuthUtil.isNullOrEmpty(catalogName) ? null : catalogName),
                    (OAuthUtil.isNullOrEmpty(schemaName) ? null : schemaName),
                    (OAuthUtil.isNullOrEmpty(tableName) ? null : tableName)
            ).build();
        } else {
            table = TableSource.named(tableName).build();
        }

        InsertStatement cmd;
        if (useUpdate) {
            cmd = new SqlUpsert(null);
        } else {
            cmd = new InsertStatement(null);
        }
        cmd.setTable(table);
        cmd.setColumns(insertList);

        return cmd;
    }

    protected static String stripQuotes(String val) {
        // Removes one pair of surrounding double quotes only when something lies between them: a
        // quoted ab becomes ab, while a bare pair of quotes is kept as it is.
        if (val.length() > 2 && val.startsWith("\"") && val.endsWith("\"")) {
            return val.substring(1, val.length() - 1);
        }
        return val;
    }

    /**
     * Builds a delete SQL command
     */
    private SqlStatement buildDelete() {
        DeleteStatement cmd = new DeleteStatement(null);

        TableSource table;
        if (qualified) {
            table = TableSource.qualified(
                    (OAuthUtil.isNullOrEmpty(catalogName) ? null : catalogName),
                    (OAuthUtil.isNullOrEmpty(schemaName) ? null : schemaName),
                    (OAuthUtil.isNullOrEmpty(tableName) ? null : tableName)
            ).build();
        } else {
            table = TableSource.named(tableName).build();
        }
        cmd.setTable(table);
        cmd.setWhere(buildWhereClause());
        return cmd;
    }

    private SqlCondition buildWhereClause() {
        SqlCondition filter = null;

        // Comparisons nest to the left, so conditions a, b and c give ((a = @_i AND b = @_j) AND c
        // = @_k), with indices continuing from the parameters list's current size.
        for (ColumnValue cond : conditions) {
            int paramIndex = parameters.size();
            if (filter == null) {
                filter = new SqlComparison(new SqlColumn(stripQuotes(cond.name)), ComparisonType.EQUAL, new SqlParameter("@_" + paramIndex));
            } else {
                filter = new SqlLogicalCondition(filter, LogicalOperator.And, new SqlComparison(new SqlColumn(stripQuotes(cond.name)), ComparisonType.EQUAL, new SqlParameter("@_" + paramIndex)));
            }
            parameters.add(new ColumnValue("_" + paramIndex, stripQuotes(cond.value), cond.type));
        }

        // This is null only for an empty conditions list; render never reaches an update or delete
        // without conditions, so through render the filter is always set.
        return filter;
    }
}
