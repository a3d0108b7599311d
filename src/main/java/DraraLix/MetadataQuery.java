package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the system-table exporters (INFORMATION_SCHEMA and the mysql account tables): build()
 * makes the rows of the table in the layout of its columns, execute() runs it. The query info,
 * when set, is the query the rows answer (its result applies the query's WHERE, ORDER BY, LIMIT
 * and select list); prepare() takes from its WHERE the schema and table named with
 * TABLE_SCHEMA = '...' and TABLE_NAME = '...' as filters. The table and column patterns are LIKE
 * patterns the rows are cut down to beforehand.
 */
abstract class MetadataQuery {
    protected final SchemaList allSchemas;
    protected final ColumnInfo[] columns;
    protected QueryInfo queryInfo;
    protected String schemaFilter;
    protected String tableFilter;
    protected String tablePattern;
    protected String columnPattern;
    protected QueryLogger logger;
    protected String logSource;

    /**
     * Neither argument is copied. columns is the layout that build() fills.
     */
    protected MetadataQuery(SchemaList schemas, ColumnInfo[] columns) {
        this.allSchemas = schemas;
        this.columns = columns;
    }

    public void setQueryInfo(QueryInfo queryInfo) {
        this.queryInfo = queryInfo;
    }

    /**
     * Without query info, or with a tree that is not a Query, the filters stay null and every
     * schema and table is listed.
     */
    public void prepare() throws Exception {
        if (queryInfo != null && queryInfo.getSyntaxTree() instanceof Query)
            readFilters(((Query) queryInfo.getSyntaxTree()).getCondition());
    }

    /** Equalities of the AND chain: a column compared with a value. */
    private void readFilters(Expression e) {
        // Only AND is walked. Under OR an equality does not bound the rows, so it cannot serve as
        // a filter.
        if (e instanceof BinaryExpr && ((BinaryExpr) e).getOperator() == LogicalOperator.And) {
            readFilters(((BinaryExpr) e).getLeft());
            readFilters(((BinaryExpr) e).getRight());
        } else if (e instanceof CompareExpr && ((CompareExpr) e).getOperator() == FilterOperator.EQUAL
                && ((CompareExpr) e).getLeft() instanceof FieldRef && ((CompareExpr) e).getRight() instanceof ValueExpr) {
            Object value = ((ValueExpr) ((CompareExpr) e).getRight()).getValue();
            String column = ((CompareExpr) e).getName();
            // An equality with NULL clears the filter, and a later equality overwrites an earlier
            // one. Narrowing early does no harm, because the query's own WHERE is applied to the
            // result again.
            if ("TABLE_SCHEMA".equalsIgnoreCase(column)) schemaFilter = value == null ? null : value.toString();
            if ("TABLE_NAME".equalsIgnoreCase(column)) tableFilter = value == null ? null : value.toString();
        }
    }

    public void setTablePattern(String pattern) {
        this.tablePattern = pattern;
    }

    public void setColumnPattern(String pattern) {
        this.columnPattern = pattern;
    }

    public void setLogger(QueryLogger logger) {
        this.logger = logger;
    }

    public void setConnectionId(String connectionId) {
        // The connection id becomes the source carried by the log lines.
        this.logSource = connectionId;
    }

    public QueryResult execute() throws Exception {
        ResultSet rows = build();
        // build() must return a ResultSetImpl, or the cast throws ClassCastException.
        return new QueryResult(rows, ((ResultSetImpl) rows).getRowCount());
    }

    protected abstract ResultSet build() throws Exception;

    /** The schemas asked for: the one of the schema filter, else all. */
    protected List<SchemaEntry> schemas() {
        List<SchemaEntry> schemas = new ArrayList<SchemaEntry>();
        for (SchemaEntry se : allSchemas.entries)
            if (OAuthUtil.isNullOrEmpty(schemaFilter) || se.name.equalsIgnoreCase(schemaFilter)) schemas.add(se);
        return schemas;
    }

    /**
     * The schema's tables named by the table filter and pattern; a failed listing is logged and
     * gives none.
     */
    protected List<TableInfo> tables(SchemaEntry se) {
        List<TableInfo> tables = new ArrayList<TableInfo>();
        try {
            // A table must pass both checks: an exact name match ignoring case against the filter,
            // and a LIKE match against the pattern.
            for (TableInfo ti : se.metadata.getTables(null, null, null))
                if ((OAuthUtil.isNullOrEmpty(tableFilter) || ti.getTableName().equalsIgnoreCase(tableFilter)) && like(ti.getTableName(), tablePattern))
                    tables.add(ti);
        } catch (Exception ex) {
            // A failing schema is logged at level 0 and skipped, so the other schemas are still
            // listed.
            if (logger != null) logger.log(0, logSource, OAuthUtil.formatException(ex));
        }
        return tables;
    }

    /** The table's columns; a failed listing is logged and gives none. */
    protected ColumnInfo[] columns(SchemaEntry se, String table) {
        try {
            return se.metadata.getColumns(null, null, table);
        } catch (Exception ex) {
            if (logger != null) logger.log(0, logSource, OAuthUtil.formatException(ex));
            // An empty array keeps the callers' loops working after a failure.
            return new ColumnInfo[0];
        }
    }

    /** The catalog of the schema. */
    protected String catalog(SchemaEntry se) throws Exception {
        CatalogInfo[] catalogs = se.metadata.getCatalogs();
        // Only the first catalog is used. When there are none the result is null.
        return catalogs.length == 0 ? null : catalogs[0].name();
    }

    /**
     * The schema's procedures named by the table pattern: the schema files with fields and no
     * columns, each as its AttributeSets (the procedure's, then its fields').
     */
    protected List<List<AttributeSet>> procedures(SchemaEntry se) throws ConnectorException {
        List<List<AttributeSet>> procedures = new ArrayList<List<AttributeSet>>();
        for (String name : se.definitions.list()) {
            List<AttributeSet> definition = se.definitions.load(se.definitions.resolve(name));
            // A definition with fewer than two sets has no fields, so it is not a procedure.
            if (definition.size() < 2) continue;
            boolean procedure = true;
            for (AttributeSet field : definition.subList(1, definition.size()))
                if ("data".equals(field.getValue("info:type"))) procedure = false;
            // The pattern is matched against the title, not the file name.
            if (procedure && like(definition.get(0).getValue("info:title"), tablePattern)) procedures.add(definition);
        }
        return procedures;
    }

    /** True when there is no pattern or the name is LIKE it (% any text, _ one character), in any case. */
    protected static boolean like(String name, String pattern) {
        // % becomes * and _ becomes ?, so 'Acc%' turns into 'Acc*' and matches Accounts in any
        // case.
        return pattern == null || SettingsUtil.matches(name, pattern.replace('%', '*').replace('_', '?'));
    }
}
