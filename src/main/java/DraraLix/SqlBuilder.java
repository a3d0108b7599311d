/*
 * build picks a branch by the statement's class, and every branch appends to one StringBuilder
 * through appendTable, appendWhere and appendExpression. appendExpression recurses over the
 * expression nodes. Quoting, placeholders, catalogs and the bounds a query may write come from the
 * settings field, which setSettings can replace before a build. Upsert syntax and the choice
 * between OFFSET/FETCH and LIMIT/OFFSET come from the dialect, which is fixed at construction. The
 * builder holds no state besides these two fields, so it can write several statements with the
 * same settings.
 */
package DraraLix;

import java.sql.Types;

/**
 * Writes the SQL text of a statement in one database's dialect: a SELECT (SelectQuery and its
 * expression nodes) and the INSERT, UPDATE, DELETE and upserts that RowFilter builds. Names are
 * quoted with the settings' pattern, a catalog is written only where the settings allow one,
 * LIMIT and OFFSET only where both can be written, and parameters as the placeholder (or as
 * @name with named parameters, as in the connector's own SQL). Literals of a parsed query are
 * written back as literals.
 */
public class SqlBuilder {
    /** The connector's own SQL: double quotes, named parameters, LIMIT/OFFSET and catalogs. */
    private static final ConnectionSettings DEFAULT_SETTINGS = new ConnectionSettings("\"%s\"", "?", true, true, true, true, false, true);

    /**
     * Fixed for the builder's lifetime; supplies the upsert prefix and update clause and decides
     * whether bounds use OFFSET/FETCH.
     */
    private final SqlDialect dialect;
    /**
     * Read on each quote and parameter during a build, so setSettings affects only statements
     * built after it is called.
     */
    private ConnectionSettings settings = DEFAULT_SETTINGS;

    private SqlBuilder(SqlDialect dialect) {
        this.dialect = dialect;
    }

    /** A builder of the connector's own SQL. */
    public static SqlBuilder getDefault() {
        return new SqlBuilder(SqlDialect.DEFAULT);
    }

    public static SqlBuilder forDialect(SqlDialect dialect) {
        return new SqlBuilder(dialect);
    }

    /** Sqlite, MySQL or PostgreSQL in any case; any other name gives the connector's own SQL. */
    public static SqlBuilder forDialectName(String name) {
        // Only these three names are matched. A null name matches none, because
        // equalsIgnoreCase(null) is false, so it gets the default builder.
        for (SqlDialect dialect : new SqlDialect[] { SqlDialect.SQLITE, SqlDialect.MYSQL, SqlDialect.POSTGRESQL }) {
            if (dialect.name.equalsIgnoreCase(name))
                return forDialect(dialect);
        }
        return getDefault();
    }

    /**
     * Must not be null, because quoting, table writing and parameter writing all read its fields.
     */
    public void setSettings(ConnectionSettings settings) {
        this.settings = settings;
    }

    public String build(SqlStatement statement) throws DriverException {
        StringBuilder sql = new StringBuilder();
        if (statement instanceof InsertStatement) {
            InsertStatement insert = (InsertStatement) statement;
            if (insert instanceof SqlUpsert) {
                // A null prefix marks a dialect that has no upsert without key columns, so the
                // build fails instead of silently writing a plain INSERT.
                if (dialect.upsertPrefix == null)
                    throw new DriverException(MessageFormatter.format("The {0} dialect has no upsert without key columns.", dialect.name));
                sql.append(dialect.upsertPrefix).append(' ');
            } else {
                sql.append("INSERT INTO ");
            }
            appendTable(sql, insert.getSource());
            // Names go straight into sql while values collect here, and an empty buffer marks the
            // first column. Columns a=1 and b='x' give ("a", "b") VALUES (1, 'x').
            StringBuilder values = new StringBuilder();
            for (SqlColumn column : insert.columns) {
                sql.append(values.length() == 0 ? " (" : ", ").append(quote(column.getName()));
                appendExpression(values.append(values.length() == 0 ? "" : ", "), column.getValue());
            }
            sql.append(") VALUES (").append(values).append(')');
            // upsertUpdate comes before the first pair and commas separate the rest. upsertValue
            // is formatted with the quoted column name, so each pair reads column = upsertValue
            // applied to that column.
            if (insert instanceof SqlUpsert && dialect.upsertUpdate != null) {
                for (int i = 0; i < insert.columns.size(); i++) {
                    String column = quote(insert.columns.get(i).getName());
                    sql.append(i == 0 ? dialect.upsertUpdate : ", ").append(column).append(" = ").append(String.format(dialect.upsertValue, column));
                }
            }
        } else if (statement instanceof UpdateStatement) {
            UpdateStatement update = (UpdateStatement) statement;
            sql.append("UPDATE ");
            appendTable(sql, update.getSource());
            for (int i = 0; i < update.columns.size(); i++) {
                sql.append(i == 0 ? " SET " : ", ").append(quote(update.columns.get(i).getName())).append(" = ");
                appendExpression(sql, update.columns.get(i).getValue());
            }
            // A null where writes no WHERE clause, so the UPDATE then covers every row.
            appendWhere(sql, (Expression) update.where);
        } else if (statement instanceof DeleteStatement) {
            DeleteStatement delete = (DeleteStatement) statement;
            sql.append("DELETE FROM ");
            appendTable(sql, delete.getSource());
            appendWhere(sql, (Expression) delete.where);
        } else if (statement instanceof SelectQuery) {
            appendSelect(sql, (SelectQuery) statement);
        } else {
            throw new DriverException("Only SELECT, INSERT, UPDATE, DELETE and upserts can be written as SQL.");
        }
        return sql.toString();
    }

    private void appendSelect(StringBuilder sql, SelectQuery query) throws DriverException {
        sql.append("SELECT ");
        for (int i = 0; i < query.getColumns().size(); i++) {
            SelectColumn column = query.getColumns().get(i);
            appendExpression(sql.append(i == 0 ? "" : ", "), column);
            if (column.getAlias() != null)
                sql.append(" AS ").append(quote(column.getAlias()));
        }
        // A query with no table, such as SELECT 1, gets no FROM clause.
        if (query.getTable() != null)
            appendTable(sql.append(" FROM "), query.getTable());
        appendWhere(sql, query.getCondition());
        for (int i = 0; i < query.getOrderBy().size(); i++) {
            OrderByItem item = query.getOrderBy().get(i);
            appendExpression(sql.append(i == 0 ? " ORDER BY " : ", "), item.expression);
            // Ascending is the SQL default, so only Desc adds a keyword.
            if (item.getDirection() == SortOrder.Desc)
                sql.append(" DESC");
        }

        // A bound that cannot be written drops both, so the rows are bounded after they are read.
        Expression limit = query.getLimit();
        Expression offset = query.getOffset();
        // With supportsLimit true and supportsOffset false, a query with only LIMIT 10 writes
        // LIMIT 10. LIMIT 10 OFFSET 5 writes neither clause.
        if ((limit == null || settings.supportsLimit) && (offset == null || settings.supportsOffset)) {
            // The OFFSET ... ROWS FETCH NEXT ... ROWS ONLY form puts the offset before the limit.
            // The LIMIT form puts the limit first.
            if (dialect.fetchClause) {
                if (offset != null)
                    appendExpression(sql.append(" OFFSET "), offset).append(" ROWS");
                if (limit != null)
                    appendExpression(sql.append(" FETCH NEXT "), limit).append(" ROWS ONLY");
            } else {
                if (limit != null)
                    appendExpression(sql.append(" LIMIT "), limit);
                if (offset != null)
                    appendExpression(sql.append(" OFFSET "), offset);
            }
        }
    }

    private void appendWhere(StringBuilder sql, Expression condition) throws DriverException {
        if (condition != null)
            appendExpression(sql.append(" WHERE "), condition);
    }

    private void appendTable(StringBuilder sql, TableNode table) {
        // An unsupported catalog is left out without error, leaving schema.name. A schema is
        // written whenever one is present.
        if (table.getCatalog() != null && settings.supportsCatalogs)
            sql.append(quote(table.getCatalog())).append('.');
        if (table.getSchema() != null)
            sql.append(quote(table.getSchema())).append('.');
        sql.append(quote(table.getName()));
    }

    private StringBuilder appendExpression(StringBuilder sql, Expression e) throws DriverException {
        if (e instanceof ValueExpr) {
            ValueExpr value = (ValueExpr) e;
            // A parameter takes precedence over any value the node also holds. With named
            // parameters, a parameter p is written as @p. Otherwise the settings' placeholder is
            // written.
            if (value.parameter != null)
                sql.append(settings.namedParameters ? "@" + value.parameter : settings.placeholder);
            else if (value.value == null)
                sql.append("NULL");
            else if (value.type == Types.VARCHAR)
                sql.append('\'').append(value.value.toString().replace("'", "''")).append('\'');
            else
                sql.append(value.value);
        } else if (e instanceof AllColumnsExpression) {
            sql.append('*');
        } else if (e instanceof FieldRef) {
            sql.append(quote(((FieldRef) e).getName()));
        } else if (e instanceof LiteralColumn) {
            appendExpression(sql, ((LiteralColumn) e).literal);
        } else if (e instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) e;
            // The function name is written as given, neither quoted nor checked.
            sql.append(call.getName()).append('(');
            for (int i = 0; i < call.getArguments().size(); i++)
                appendExpression(sql.append(i == 0 ? "" : ", "), call.getArguments().get(i));
            sql.append(')');
        } else if (e instanceof CompoundExpression) {
            CompoundExpression compound = (CompoundExpression) e;
            // Parentheses around each compound keep nested grouping, so a OR b nested under AND is
            // written as ((a OR b) AND c).
            appendExpression(sql.append('('), compound.left).append(' ').append(compound.operator).append(' ');
            appendExpression(sql, compound.right).append(')');
        } else if (e instanceof CompareExpr) {
            CompareExpr compare = (CompareExpr) e;
            appendExpression(sql, compare.getLeft());
            // A CUSTOM operator writes only the left side, with no symbol and no right side. A
            // null right side writes the left side and the symbol only.
            if (compare.getOperator() != FilterOperator.CUSTOM)
                sql.append(' ').append(compare.getOperator().symbol);
            if (compare.getRight() != null && compare.getOperator() != FilterOperator.CUSTOM)
                appendExpression(sql.append(' '), compare.getRight());
        } else if (e instanceof ValueList) {
            Expression[] items = ((ValueList) e).getItems();
            for (int i = 0; i < items.length; i++)
                appendExpression(sql.append(i == 0 ? "(" : ", "), items[i]);
            sql.append(')');
        } else if (e instanceof BinaryExpr) {
            BinaryExpr binary = (BinaryExpr) e;
            // The keyword is the operator's enum name in upper case, so And becomes AND.
            appendExpression(sql.append('('), binary.getLeft()).append(' ').append(binary.getOperator().name().toUpperCase()).append(' ');
            appendExpression(sql, binary.getRight()).append(')');
        } else if (e instanceof UnaryExpr) {
            appendExpression(sql.append("NOT ("), ((UnaryExpr) e).getOperand()).append(')');
        } else if (e instanceof SpecialExpr) {
            // BETWEEN is written in its comparison form: the two comparisons joined by AND inside
            // parentheses.
            appendExpression(sql, ((SpecialExpr) e).toExpression());
        } else {
            // A null expression also ends here and is reported with a null class name.
            throw new DriverException(MessageFormatter.format("The expression {0} cannot be written as SQL.", e == null ? null : e.getClass().getSimpleName()));
        }
        // Returning the builder lets callers chain further appends.
        return sql;
    }

    private String quote(String name) {
        // The name goes into the pattern's single %s without any escaping, so the default pattern
        // turns order into "order".
        return String.format(settings.quotePattern, name);
    }
}
