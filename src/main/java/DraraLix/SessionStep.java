package DraraLix;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The bottom step of the pipeline: runs each request through the connector (RequestHandler and
 * the listener ListenerRegistry picks) and applies to the rows what the service did not.
 */
class SessionStep implements Pipeline, MetadataSource {
    private final ConnectionInfo connection;
    private final SessionBuilder session;
    /**
     * This is only reported by isClosed. No method here refuses work while it is set.
     */
    private boolean closed;
    /**
     * Built lazily by systemTables() and cleared by expire, so after expiry the handler and its
     * cache are rebuilt from fresh lists.
     */
    private InfoSchemaQueryHandler systemTables;
    /** The connection's table and column lists, for DatabaseMetaData and (under the system tables' CachingSchemaDelegate) INFORMATION_SCHEMA. */
    private final CatalogCache catalogCache = new CatalogCache(new CatalogOwner());

    public SessionStep(Context context, SessionBuilder session) {
        // The context must be a ConnectionInfo; any other Context fails here with
        // ClassCastException.
        this.connection = (ConnectionInfo) context;
        this.session = session;
        // The listeners reach the session through the connection's state (ConnectorContext.getSession).
        connection.getState().put("session", session);
        // ConnectorUtils.getTableColumns reads the listed columns through the catalog cache (columnsOf).
        connection.getState().put("metadata", this);
    }

    /** A request store for the connection; input is null for the table list. */
    private MetadataStore newStore(QueryContext input) {
        // A new store per request, so the inputs and rows of one request never reach the next.
        MetadataStore store = new MetadataStoreFactory().create();
        store.setObject("connection", connection);
        store.setObject("input", input);
        return store;
    }

    /** The committed rows of the store, each by case-insensitive attribute name. */
    private static List<Map<String, String>> rows(MetadataStore store) throws ConnectorException {
        List<Map<String, String>> rows = new ArrayList<>();
        for (AttributeSet set : store.getRows()) {
            // Case-insensitive keys make "tablename" and "TableName" read the same. If two names
            // differ only in case, the later one wins.
            Map<String, String> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String name : set.getNames()) row.put(name, set.getValue(name));
            rows.add(row);
        }
        return rows;
    }

    /** Drops the cached lists (and the system tables with their cache) once older than SchemaCacheDuration seconds, or when forced. */
    private void expire(boolean force) {
        // SchemaCacheDuration defaults to 3600 seconds, one hour. Clearing systemTables as well
        // means INFORMATION_SCHEMA is rebuilt from the new lists rather than from its own stale
        // copy.
        if (!force && !catalogCache.isExpired(connection.getInt("SchemaCacheDuration", 3600))) return;
        catalogCache.invalidate(ObjectType.Catalogs, null, null, null);
        catalogCache.touch();
        systemTables = null;
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        expire(false);
        // The cache key is the connection's catalog and schema, not the arguments. The catalog and
        // schema arguments never narrow the result.
        List<Object> cached = catalogCache.fetch(ObjectType.Tables, connection.getCatalog(), connection.getSchema(), null, null);
        List<TableInfo> tables = new ArrayList<>();
        if (cached != null) {
            for (Object t : cached) tables.add((TableInfo) t);
        } else {
            readTables(tables);
            // The full list is cached unfiltered, so the name and type filters below apply afresh
            // to every call.
            catalogCache.putEntry(ObjectType.Tables, connection.getCatalog(), connection.getSchema(), null, tables.toArray(new TableInfo[0]));
        }
        // The table name is matched ignoring case, but types must match exactly. A null or empty
        // types array keeps every type.
        tables.removeIf(t -> (table != null && !t.getTableName().equalsIgnoreCase(table))
                || (types != null && types.length > 0 && !java.util.Arrays.asList(types).contains(t.getType())));
        // Tables are ordered by type, then by name ignoring case.
        tables.sort((a, b) -> a.getType().equals(b.getType()) ? a.getTableName().compareToIgnoreCase(b.getTableName()) : a.getType().compareTo(b.getType()));
        return tables.toArray(new TableInfo[0]);
    }

    /** The entity catalog's tables, those the schema files in Location define (in place of the catalog's) and the saved views the table list writes. */
    private void readTables(List<TableInfo> tables) throws Exception {
        for (Hashtable<String, String> entry : SalesloftEntityCatalog.getTables().values()) {
            // The copy keeps the catalog's own entry intact while only the "other:" properties are
            // kept.
            Map<String, String> properties = new Hashtable<>(entry);
            properties.keySet().removeIf(k -> !k.startsWith("other:"));
            tables.add(new TableInfo(connection.getCatalog(), connection.getSchema(), entry.get("title"), entry.get("type"), 0, entry.get("description"), properties));
        }
        ResourceReader reader = new ResourceReader(connection, null);
        for (String name : reader.list(false)) {
            // A file with columns (attr elements) is a table; one with inputs and outputs only, a procedure.
            boolean isTable = false;
            // The scan uses |= so every field is read. One field with info:type "data" is enough
            // to make the file a table.
            for (AttributeSet field : reader.load(reader.resolve(name))) isTable |= "data".equals(field.getValue("info:type"));
            if (!isTable) continue;
            TableInfo file = ConnectorUtils.getTable(connection, null, null, name, true, false);
            // A schema file replaces a catalog table of the same name, ignoring case.
            tables.removeIf(t -> t.getTableName().equalsIgnoreCase(file.getTableName()));
            tables.add(file);
        }
        // A null input asks the listener for the table list, which here supplies the saved views.
        MetadataStore store = newStore(null);
        new RequestHandler().handle(store);
        for (Map<String, String> row : rows(store)) {
            Map<String, String> properties = new Hashtable<>();
            // A Hashtable rejects null values, hence the null check.
            row.forEach((k, v) -> { if (k.startsWith("other:") && v != null) properties.put(k, v); });
            tables.add(new TableInfo(row.get("CatalogName"), row.get("SchemaName"), row.get("TableName"), row.get("TableType"), 0, row.get("Description"), properties));
        }
    }

    /** The table's columns, as its column-list listener writes them (custom fields included). */
    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        // The layout of a system table is its shipped schema file INFORMATION_SCHEMA.<table>.rsd.
        if ("INFORMATION_SCHEMA".equalsIgnoreCase(schema)) return connection.getColumns(null, schema, schema + "." + table, null);
        List<ColumnInfo> columns = new ArrayList<>();
        // Columns are matched by name ignoring case. A null column returns them all.
        for (ColumnInfo c : columnsOf(table))
            if (column == null || c.getName().equalsIgnoreCase(column)) columns.add(c);
        return columns.toArray(new ColumnInfo[0]);
    }

    /** The table's listed columns, kept in the catalog cache. */
    ColumnInfo[] columnsOf(String table) throws ConnectorException {
        expire(false);
        List<Object> cached = catalogCache.fetch(ObjectType.Columns, connection.getCatalog(), connection.getSchema(), table, null);
        // On a miss the service is asked once and the list is stored. Until expiry, later calls
        // for this table make no request.
        if (cached == null) {
            ColumnInfo[] listed = listedColumns(connection, table);
            catalogCache.putEntry(ObjectType.Columns, connection.getCatalog(), connection.getSchema(), table, listed);
            return listed;
        }
        return cached.toArray(new ColumnInfo[0]);
    }

    /** The table's columns as its column-list listener writes them (custom fields included). */
    static ColumnInfo[] listedColumns(ConnectionInfo connection, String table) throws ConnectorException {
        MetadataStore store = new MetadataStoreFactory().create();
        store.setObject("connection", connection);
        // TableName tells the column-list listener which table to describe.
        store.getInputs().set("TableName", table);
        new RequestHandler().handle(store);
        List<ColumnInfo> columns = new ArrayList<>();
        for (AttributeSet definition : store.getRows()) columns.add(ColumnInfo.fromRow(definition));
        return columns.toArray(new ColumnInfo[0]);
    }

    @Override
    public KeyInfo[] getTableKeys(String catalog, String schema, String table) throws Exception {
        List<KeyInfo> keys = new ArrayList<>();
        // Key columns follow column order with a 1-based sequence. For example, two key columns on
        // Accounts give PK_Accounts with sequences 1 and 2.
        for (ColumnInfo c : getColumns(catalog, schema, table, null))
            if (c.isKey()) keys.add(new KeyInfo(connection.getCatalog(), connection.getSchema(), table, c.getName(), "PK_" + table, keys.size() + 1));
        return keys.toArray(new KeyInfo[0]);
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table, int flag) throws Exception {
        MetadataStore store = newStore(null);
        // The arguments are passed as given, even when null, not replaced by the connection's
        // catalog and schema.
        store.getInputs().set("catalogName", catalog);
        store.getInputs().set("schemaName", schema);
        store.getInputs().set("tableName", table);
        new IndexMetadataLoader().handle(store);
        List<IndexInfo> indexes = new ArrayList<>();
        for (Map<String, String> row : rows(store))
            indexes.add(new IndexInfo(row.get("BaseCatalogName"), row.get("BaseSchemaName"), row.get("TableName"), row.get("IndexName"), row.get("ColumnName"), Boolean.parseBoolean(row.get("IsUnique")), 1));
        return indexes.toArray(new IndexInfo[0]);
    }

    @Override
    public CatalogInfo[] getCatalogs() {
        // Only the connection's own catalog is reported.
        return new CatalogInfo[] {new CatalogInfo(connection.getCatalog())};
    }

    @Override
    public SchemaInfo[] getSchemas(String name) {
        // Only the connection's schema is reported, and the name argument is not applied.
        return new SchemaInfo[] {new SchemaInfo(connection.getCatalog(), connection.getSchema())};
    }

    @Override
    public Query createQuery(SqlStatement statement) throws Exception {
        // A SELECT's tables named without a catalog or schema are given the connection's.
        if (statement instanceof QueryExpression)
            new ExpressionRewriter(null, new ArrayList<Exception>()).visit(statement, new DefaultScope(connection.getCatalog(), connection.getSchema()), null);
        return (Query) statement;
    }

    @Override
    public QueryDescription describeQuery(Query query) throws Exception {
        // The description is the table's full column list, not the statement's select list.
        return new QueryDescription(getColumns(null, null, query.getTableName(), null));
    }

    /**
     * Runs the statement: the listener reads the service page by page (the PageProvider's
     * "rows@next" cursor), then a SELECT gets here the WHERE and ORDER BY the service did not do, as
     * the pushdown adapter says, its LIMIT/OFFSET (through the query handler) and select list.
     */
    @Override
    public QueryResult executeQuery(Query query, QueryOptions options, int flags) throws Exception {
        // Unions go to QueryPlanHandler, and none of the rewrites below apply to the union as a
        // whole.
        if (query instanceof CompoundQuery)
            return QueryPlanHandler.executeUnion(this, (CompoundQuery) query, options, flags,
                    new ExecutionContext(connection, new QueryContext(query, query.getParameters(), query.getInfo().getSql()), null));
        // INFORMATION_SCHEMA and mysql, in any case, go to the system tables before any rewrite.
        if (query.getTable() != null && ("INFORMATION_SCHEMA".equalsIgnoreCase(query.getTable().getSchema()) || "mysql".equalsIgnoreCase(query.getTable().getSchema())))
            return systemTables().executeQuery(query, options, flags);
        // Date literals become their ranges and constant expressions their values, so both can be pushed down.
        if (query instanceof SelectQuery)
            query = new SalesloftExpressionEvaluator(new DbConnection(connection, this)).rewrite(new DateLiteralRewriter(connection).rewrite((SelectQuery) query));
        // A LIKE whose pattern has no wildcards is an equality, which can be pushed down.
        if (query instanceof SelectQuery)
            query = new LikeToEqualRewriter().rewrite((SelectQuery) query);
        // VARIENCE in the select list is VAR.
        if (query instanceof SelectQuery)
            query = new VarianceRewriter().rewrite((SelectQuery) query);
        // An UPDATE or DELETE whose WHERE is not Id = n writes each record the WHERE matches, by its Id.
        if ((query.getType() == QueryType.UPDATE || query.getType() == QueryType.DELETE) && !byId(query.getCondition()))
            return writeEach(query, options, flags);
        MetadataStore store = newStore(new QueryContext(query, query.getParameters(), query.getInfo().getSql()));
        // The parameters of EXEC are the procedure's inputs (SalesloftActionHandler reads them by name);
        // a required one (isrequired in the procedure's schema file) must have a value before anything is sent.
        List<String> outputs = new ArrayList<>();
        if (query.getType() == QueryType.EXECUTE) {
            // All inputs are set before the required check below, which reads them back from the
            // store.
            for (SelectColumn c : query.getColumns()) {
                FieldInfo value = new FieldInfo();
                // Each EXEC value must be a ValueExpr literal; any other expression fails the
                // cast.
                ConfigParser.parseValue((ValueExpr) c.getValue(), value);
                store.getInputs().set(c.getName(), value.value);
            }
            for (FieldDefinition f : connection.getProcedureFields("", "", query.getTableName())) {
                // Result fields become the output columns, in the order the procedure's schema
                // file lists them.
                if (f.getKind() == DatabaseMetaData.procedureColumnResult) outputs.add(f.getName());
                else if (OAuthUtil.parseBoolean(f.getOption("info:required"), false) && OAuthUtil.isNullOrEmpty(store.getInput(f.getName())))
                    throw LocalizedMessages.createException("rsb:evaluation", "The field {0} is required to have a value in order to execute {1}.", f.getName(), query.getTableName());
            }
        }
        // What the service takes of a SELECT, as the pushdown adapter decides it; the listener reads it too.
        PushdownResult pushdown = query instanceof SelectQuery ? new SavedFilterAdapter().analyze(new ExecutionContext(connection,
                (QueryContext) store.getObject("input"), ConnectorUtils.getTable(connection, query.getTableName()))) : null;
        store.setObject("pushdown", pushdown);
        // filter holds when the service did not take the whole WHERE, and sort when it left ORDER
        // BY. Both are then redone locally.
        boolean filter = pushdown != null && pushdown.getLevel() != PushdownLevel.Full, sort = pushdown != null && pushdown.isLeft(ClauseType.OrderBy);
        // With nothing left to filter or sort, a plain select list needs no rows past its LIMIT and OFFSET.
        int wanted = Integer.MAX_VALUE;
        if (pushdown != null && !filter && !sort && ((SelectQuery) query).getLimit() != null && BaseFilterAdapter.namesColumns((SelectQuery) query))
            wanted = number(((SelectQuery) query).getLimit(), 0) + number(((SelectQuery) query).getOffset(), 0);
        List<Query> parts = batches(query, pushdown);
        for (Query part : parts) {
            store.setObject("input", new QueryContext(part, query.getParameters(), query.getInfo().getSql()));
            // The cursor and the page provider are reset for each batch, so each batch starts at
            // its first page rather than at the previous batch's cursor.
            store.getProperties().set("rows@next", "");
            PageProvider pages = new OffsetPageProvider();
            store.setObject("PageProvider", pages);
            // read is the count before the page, so the difference passed to next is the size of
            // the page just read.
            int read = store.getRows().size();
            new RequestHandler().handle(store);
            // Paging stops when the provider returns no cursor or enough rows are held.
            for (String cursor = pages.next(store.getRows().size() - read); cursor != null && store.getRows().size() < wanted;
                    cursor = pages.next(store.getRows().size() - read)) {
                read = store.getRows().size();
                store.getProperties().set("rows@next", cursor);
                new RequestHandler().handle(store);
            }
        }
        // A schema file CreateSchema wrote may add or change a table.
        if (query.getType() == QueryType.EXECUTE && "CreateSchema".equalsIgnoreCase(query.getTableName())) expire(true);
        if (!(query instanceof SelectQuery)) {
            List<Map<String, String>> rows = rows(store);
            // A procedure gives its output columns, with no rows when nothing matched.
            if (query.getType() == QueryType.EXECUTE) {
                String[] out = outputs.toArray(new String[0]);
                return result(out, out, new ColumnInfo[0], valuesOf(rows, out));
            }
            // A write that gives no rows is an UPDATE or DELETE of the one record its Id names, or a
            // multi-row INSERT with no row to send.
            if (rows.isEmpty()) return new QueryResult(null, query.getType() == QueryType.UPDATE || query.getType() == QueryType.DELETE ? 1 : 0);
            // Rows may differ in their columns (a failed record has error columns): all of them.
            java.util.Set<String> all = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (Map<String, String> row : rows) all.addAll(row.keySet());
            String[] names = all.toArray(new String[0]);
            return result(names, names, new ColumnInfo[0], valuesOf(rows, names));
        }
        ColumnInfo[] tableColumns = getColumns(null, null, query.getTableName(), null);
        String[] names = new String[tableColumns.length];
        for (int i = 0; i < names.length; i++) names[i] = tableColumns[i].getName();
        SelectQuery select = (SelectQuery) query;
        String[] labels = ExpressionEvaluator.getColumnLabels(select, names);
        // The service's count, or the rows with what the service did not do done here.
        String countAlias = (String) store.getObject("countAlias");
        // LIMIT and OFFSET are left out here because they are applied once below. Applying them
        // here too would apply them twice.
        SelectQuery local = new SelectQuery(select.getTable(), select.getColumns(), filter ? select.getCondition() : null,
                sort ? select.getOrderBy() : new NodeList<OrderByItem>(), null, null);
        // When the listener sets countAlias, the result is a single row holding the first row's
        // value for it.
        QueryResult all = result(labels, ExpressionEvaluator.getColumnNames(select, names, false), tableColumns, countAlias != null
                ? List.<Object[]>of(new Object[] {Integer.valueOf(rows(store).get(0).get(countAlias))})
                // A record that two batches read (a value the IN list repeats) is one row.
                : ExpressionEvaluator.execute(local, parts.size() > 1 ? new ArrayList<>(new java.util.LinkedHashSet<>(rows(store))) : rows(store), tableColumns));
        if (select.getLimit() == null && select.getOffset() == null) return all;
        // The LIMIT/OFFSET page is read through the query handler.
        Partition partition = Partition.of(all.getResultSet());
        List<PlanEntry> entries = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) entries.add(new PlanEntry(labels[i], partition, i));
        return new QueryResult(new SalesloftQueryHandler(new MapConfig(16), options, new Statement(entries, partition, null, null))
                .execute(new QueryItem<MapConfig>(new PagingInfo(number(select.getLimit(), Integer.MAX_VALUE), number(select.getOffset(), 0)))), -1);
    }

    private static int number(Expression value, int otherwise) throws ConnectorException {
        // The value is evaluated with no row values. intValue drops any fraction, so "2.9" gives
        // 2.
        return value == null ? otherwise : new java.math.BigDecimal(String.valueOf(ExpressionEvaluator.evaluate(value, Map.of()))).intValue();
    }

    /** The query once for each batch of an IN list that the service takes in batches (its evaluation factor). */
    private static List<Query> batches(Query query, PushdownResult pushdown) throws Exception {
        // Each evaluative factor splits every current part. An IN list of 7 with a count of 3
        // gives batches of 3, 3 and 1, and a second list of 5 with a count of 2 makes 9 parts in
        // all.
        List<Query> parts = new ArrayList<>(List.of(query));
        for (Map.Entry<Object, Object> in : pushdown == null ? Map.of().entrySet() : pushdown.getEvaluationFactors().entrySet()) {
            ValueList list = (ValueList) ((FunctionCall) in.getKey()).getArgument();
            int size = ((EvaluationFactor) in.getValue()).getCount(), length = list.getItems().length;
            // A count of zero or less, or one that covers the whole list, leaves the list in one
            // request.
            if (!((EvaluationFactor) in.getValue()).isEvaluative() || size <= 0 || size >= length) continue;
            List<Query> split = new ArrayList<>();
            for (Query part : parts) {
                for (int i = 0; i < length; i += size) {
                    ValueList batch = new ValueList(java.util.Arrays.copyOfRange(list.getItems(), i, Math.min(i + size, length)));
                    split.add(new ExpressionTreeRewriter() {
                        @Override
                        protected Expression rewriteExpression(Expression e) throws Exception {
                            // Only this exact list node is replaced, matched by identity, not an
                            // equal-looking list elsewhere.
                            return e == list ? batch : super.rewriteExpression(e);
                        }
                    }.rewrite((SelectQuery) part));
                }
            }
            parts = split;
        }
        return parts;
    }

    /** Whether the condition is Id = value, which the writer sends to the record's own URL. */
    private static boolean byId(Expression condition) {
        // Only a top-level Id = literal qualifies. Id inside an AND, or any other operator, goes
        // through writeEach.
        return condition instanceof CompareExpr && ((CompareExpr) condition).getOperator() == FilterOperator.EQUAL
                && "Id".equalsIgnoreCase(((CompareExpr) condition).getName()) && ((CompareExpr) condition).getRight() instanceof ValueExpr;
    }

    /** Reads the Ids of the records the UPDATE or DELETE matches and writes each by its Id; counts them. */
    private QueryResult writeEach(Query query, QueryOptions options, int flags) throws Exception {
        NodeList<SelectColumn> id = new NodeList<>();
        id.add(new FieldRef("Id"));
        // The Ids are read with the write's own condition and no limit, so every matching record
        // is written.
        ResultSet ids = executeQuery(new SelectQuery(query.getTable(), id, query.getCondition(), new NodeList<OrderByItem>(), null, null), options, flags).getResultSet();
        int written = 0;
        // The count is of Ids read; each write's own result is ignored. A failed write stops the
        // loop with its exception.
        for (; ids.next(); written++)
            executeQuery(new Query(query.getType(), query.getTable(), query.getColumns(),
                    new CompareExpr(new FieldRef("Id"), FilterOperator.EQUAL, new ValueExpr(String.valueOf(ids.getValue(0)), java.sql.Types.NUMERIC))), options, flags);
        return new QueryResult(null, written);
    }

    private static List<Object[]> valuesOf(List<Map<String, String>> rows, String[] names) {
        List<Object[]> values = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Object[] v = new Object[names.length];
            // A column a row lacks is null in that row.
            for (int i = 0; i < names.length; i++) v[i] = row.get(names[i]);
            values.add(v);
        }
        return values;
    }

    /** The rows with their columns: a table column's descriptor where the label names one, else text. */
    static QueryResult result(String[] labels, String[] sources, ColumnInfo[] tableColumns, List<Object[]> rows) {
        ColumnInfo[] columns = new ColumnInfo[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // If several table columns match a source, the last one wins.
            for (ColumnInfo c : tableColumns) if (c.getName().equalsIgnoreCase(sources[i])) columns[i] = c;
            // An aliased column has the type of the column it reads.
            if (columns[i] != null && !labels[i].equals(sources[i])) columns[i] = new ColumnInfo(labels[i], columns[i].getDataTypeName());
            if (columns[i] == null) columns[i] = new ColumnInfo(labels[i], "string");
        }
        return new QueryResult(new ResultSetImpl(columns, rows), rows.size());
    }

    @Override public boolean isClosed() { return closed; }
    @Override public void setAutoCommit(boolean flag) { }
    @Override public void commit() { }
    @Override public void rollback() { }
    @Override public void open() { closed = false; }
    @Override public void setTimeout(int value) { }
    @Override public void close() { closed = true; }
    @Override public ColumnDetail[] getColumnDetails(String catalog, String schema, String table) { return new ColumnDetail[0]; }
    @Override public KeyRelation[] getParentKeys(String catalog, String schema, String table) { return new KeyRelation[0]; }
    @Override public TableReference[] getReferences(String catalog, String schema, String table) { return new TableReference[0]; }
    @Override public KeyRelation[] getChildKeys(String catalog, String schema, String table) { return new KeyRelation[0]; }
    @Override public TableReference[] getReferencedBy(String catalog, String schema, String table) { return new TableReference[0]; }
    @Override public void cancel() { }
    @Override public void flush() { }
    @Override public void reset() { }
    @Override public Pipeline getNext() { return null; }
    @Override public void closeQuery(Query query) { }

    /**
     * The handler of the INFORMATION_SCHEMA and mysql tables, made on first use: the connection's
     * schema read through a CachingSchemaDelegate of this step, the account of the connection, and
     * system query results logged to the connection's log.
     */
    private InfoSchemaQueryHandler systemTables() throws Exception {
        // Expiry runs before the null check, so an expired handler is replaced rather than reused.
        expire(false);
        if (systemTables == null) {
            SchemaList schemas = new SchemaList();
            schemas.entries.add(new SchemaEntry(connection.getSchema(), new CachingSchemaDelegate(this, connection), new ResourceReader(connection, null)));
            QueryLogger logger = (level, source, message) -> {
                // The logger is checked on every message, so a connection with no logger logs
                // nothing.
                if (connection.getLogger() != null) connection.getLogger().log(level, LogCategory.QUERY, "{0}: {1}", source, message);
            };
            // The empty table gives the handler no custom tables.
            systemTables = new InfoSchemaQueryHandler(connection, new AccountSet(connection), schemas, new Hashtable<String, CustomTableQuery>(), session.getId(), logger);
            systemTables.setSchemaProvider(this);
        }
        return systemTables;
    }

    // The metadata source of the system tables: the service is read, nothing is stored back.
    @Override public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception { return getColumns(catalog, schema, table, null); }
    @Override public void putCatalogs(CatalogInfo[] catalogs) { }
    @Override public void putSchemas(String catalog, SchemaInfo[] schemas) { }
    @Override public void putTables(String catalog, String schema, String table, String[] tableTypes, TableInfo[] tables) { }
    @Override public void putParentKeys(String catalog, String schema, String table, KeyRelation[] parents) { }
    @Override public void putChildKeys(String catalog, String schema, String table, KeyRelation[] children) { }
    @Override public void putColumns(String catalog, String schema, String table, ColumnInfo[] columns) { }
    @Override public void putReferences(String catalog, String schema, String table, TableReference[] references) { }
    @Override public void putReferencedBy(String catalog, String schema, String table, TableReference[] references) { }
    @Override public void putColumnDetails(String catalog, String schema, String table, ColumnDetail[] columns) { }
}
