package DraraLix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The cache step of the pipeline (AutoCache, Offline). With AutoCache the rows a SELECT reads from
 * the service are upserted by their key columns into the table of the same name in the cache
 * database (the JDBC driver class CacheDriver, the URL CacheConnection), which is made, or given
 * the columns it lacks, from the result's columns. With Offline a SELECT is answered from that
 * table. The SQL is the cache database's DatabaseDriver's: names as its quoteName writes them,
 * rows written by RowFilter, upserts as the driver's MERGE / ON CONFLICT from a batch table where
 * it writes one (formatStatement), else as its dialect's upsert.
 */
class CacheStep extends ForwardingPipeline {
    private final ConnectionInfo connection;
    private DatabaseDriver driver;
    private Connection cache;

    public CacheStep(Context context, Pipeline next) {
        super(context, next);
        this.connection = (ConnectionInfo) context;
    }

    @Override
    public QueryResult executeQuery(Query query, QueryOptions options, int flags) throws Exception {
        // Only a SELECT on a table goes through the cache; the INFORMATION_SCHEMA and mysql
        // schemas always go to the next step.
        if (!(query instanceof SelectQuery) || query.getTable() == null || "INFORMATION_SCHEMA".equalsIgnoreCase(query.getTable().getSchema()) || "mysql".equalsIgnoreCase(query.getTable().getSchema()))
            return next.executeQuery(query, options, flags);
        // Offline answers from the cache table and never calls the next step.
        if (SettingsUtil.toBoolean(connection.get("Offline"), false))
            return fromCache((SelectQuery) query);
        QueryResult live = next.executeQuery(query, options, flags);
        // Without AutoCache the live result is passed on unread.
        if (!SettingsUtil.toBoolean(connection.get("AutoCache"), false))
            return live;
        ResultSet rs = live.getResultSet();
        ColumnInfo[] columns = rs.getColumns();
        List<Object[]> rows = new ArrayList<>();
        // The whole result is read into memory and closed, so it can be both stored and returned.
        // The caller gets a new result set over the same rows.
        while (rs.next()) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < values.length; i++) values[i] = rs.getValue(i);
            rows.add(values);
        }
        rs.close();
        store(query.getTableName(), columns, rows);
        return new QueryResult(new ResultSetImpl(columns, rows), live.getAffectedCount());
    }

    /** The cache database, connected on first use. */
    private Connection cache() throws Exception {
        if (cache == null) {
            // Connected once and reused until close. driver is set only here, so name() and
            // quote() need cache() to have run first.
            driver = DatabaseDriver.forConnectionString(connection.get("CacheDriver"));
            // A class name is the driver to load; a short name (e.g. "redshift") keeps the default.
            if (connection.get("CacheDriver").contains(".")) driver.setDriverClassName(connection.get("CacheDriver"));
            cache = driver.connect(connection.get("CacheConnection"), null, new Properties());
        }
        return cache;
    }

    /** The name as the cache database keeps it (Derby and Oracle upper-case it), unquoted. */
    private String name(String name) throws Exception {
        String quoted = driver.quoteName(name);
        // Drops the first and last character, the quotes the driver adds, so a quote one character
        // wide on each side is assumed.
        return quoted.substring(1, quoted.length() - 1);
    }

    /** Upserts the rows' values of the table's columns by its key columns; rows without a key are not cached. */
    private void store(String table, ColumnInfo[] result, List<Object[]> rows) throws Exception {
        cache();
        List<Integer> cached = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < result.length; i++) {
            // Only columns of the queried table are cached. names follows cached position by
            // position, and keys holds positions in names.
            if (!table.equalsIgnoreCase(result[i].getTableName())) continue;
            if (result[i].isKey()) keys.add(names.size());
            cached.add(i);
            names.add(name(result[i].getName()));
        }
        // Without key columns nothing can be upserted, so nothing is stored.
        if (keys.isEmpty()) return;
        String target = name(table), batch = name(table + "_batch");
        int[] keyIndexes = keys.stream().mapToInt(Integer::intValue).toArray();
        // A null statement means the driver has no merge form; the rows are then written straight
        // into the target table with useUpdate set.
        String merge = driver.formatStatement(driver.quote(target), driver.quote(batch), names, keyIndexes);
        try (Statement st = cache.createStatement()) {
            define(st, target, names, cached, result, keyIndexes);
            if (merge != null) {
                define(st, batch, names, cached, result, keyIndexes);
                // The batch table is emptied before it is filled, so only this result's rows are
                // merged.
                st.executeUpdate("DELETE FROM " + driver.quote(batch));
            }
            RowFilter filter = new RowFilter();
            filter.tableName = merge == null ? target : batch;
            filter.useUpdate = merge == null;
            for (int j = 0; j < names.size(); j++) filter.assignments.add(new ColumnValue(names.get(j), "", result[cached.get(j)].getDataType()));
            // A driver without a dialect gets the SQLite builder.
            SqlBuilder builder = driver.getSqlDialect() == null ? SqlBuilder.forDialectName("Sqlite") : SqlBuilder.forDialect(driver.getSqlDialect());
            builder.setSettings(driver.getSettings());
            try (PreparedStatement ps = cache.prepareStatement(filter.render(builder))) {
                for (Object[] row : rows) {
                    for (int j = 0; j < names.size(); j++) {
                        int type = result[cached.get(j)].getDataType();
                        // Each value is typed by its column's type, adapted by the driver, and
                        // bound with the driver's JDBC type.
                        ps.setObject(j + 1, driver.adaptValue(SalesloftResultSet.typed(type, row[cached.get(j)]), type), driver.mapType(type));
                    }
                    if (driver.supportsBatch()) ps.addBatch(); else ps.executeUpdate();
                }
                if (driver.supportsBatch()) ps.executeBatch();
            }
            if (merge != null) {
                st.executeUpdate(merge);
                // Emptied again after the merge, so the batch table holds no rows between calls.
                st.executeUpdate("DELETE FROM " + driver.quote(batch));
            }
        }
    }

    /** Creates the table with the key columns as primary key, or adds the columns it lacks. */
    private void define(Statement st, String table, List<String> names, List<Integer> cached, ColumnInfo[] result, int[] keys) throws Exception {
        Set<String> present = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // No columns means the table does not exist. The table name is the one name() gave, as the
        // database keeps it.
        try (java.sql.ResultSet rs = cache.getMetaData().getColumns(null, null, table, null)) {
            while (rs.next()) present.add(rs.getString("COLUMN_NAME"));
        }
        StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(driver.quote(table)).append(" (");
        StringBuilder primaryKey = new StringBuilder();
        for (int j = 0; j < names.size(); j++) {
            boolean key = false;
            for (int k : keys) key |= k == j;
            String column = driver.quote(names.get(j)) + " " + typeName(result[cached.get(j)], key);
            // Only an existing table gets ALTERs; a new table gets all its columns from the CREATE
            // below.
            if (!present.isEmpty() && !present.contains(names.get(j)))
                st.execute("ALTER TABLE " + driver.quote(table) + " ADD COLUMN " + column);
            ddl.append(column).append(", ");
            if (key) primaryKey.append(primaryKey.length() == 0 ? "" : ", ").append(driver.quote(names.get(j)));
        }
        if (present.isEmpty())
            st.execute(ddl.append("PRIMARY KEY (").append(primaryKey).append("))").toString());
    }

    /** The column's type in the cache database; text is VARCHAR, TEXT in MySQL but for keys. */
    private String typeName(ColumnInfo column, boolean key) {
        switch (driver.mapType(column.getDataType())) {
            case Types.BIT: case Types.BOOLEAN: return "BOOLEAN";
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return key ? "INTEGER NOT NULL" : "INTEGER";
            case Types.BIGINT: return key ? "BIGINT NOT NULL" : "BIGINT";
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC: return "DOUBLE PRECISION";
            case Types.DATE: return "DATE";
            case Types.TIME: return "TIME";
            case Types.TIMESTAMP: return driver instanceof MysqlDriver ? "DATETIME(3)" : "TIMESTAMP";
            default:
                // MySQL cannot make a TEXT column a primary key without a prefix length, so key
                // text stays VARCHAR(255).
                if (key) return "VARCHAR(255) NOT NULL";
                // Non-key text uses the column size, or 4000 when the size is 0 or unknown; for
                // example, size 50 gives VARCHAR(50).
                return driver instanceof MysqlDriver ? "TEXT" : "VARCHAR(" + (column.getColumnSize() > 0 ? column.getColumnSize() : 4000) + ")";
        }
    }

    /** The SELECT answered from the cache table: its rows read back, then WHERE, ORDER BY, LIMIT and the select list applied. */
    private QueryResult fromCache(SelectQuery select) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        String[] names;
        ColumnInfo[] columns;
        try (Statement st = cache().createStatement(); java.sql.ResultSet rs = st.executeQuery("SELECT * FROM " + driver.quote(name(select.getTableName())))) {
            ResultSetMetaData md = rs.getMetaData();
            names = new String[md.getColumnCount()];
            columns = new ColumnInfo[names.length];
            ColumnInfo[] known = connection.getColumns(null, null, select.getTableName(), null);
            for (int i = 0; i < names.length; i++) {
                names[i] = md.getColumnLabel(i + 1);
                // Named as the schema file names the column (Derby and Oracle keep it upper-cased).
                for (ColumnInfo c : known) if (c.getName().equalsIgnoreCase(names[i])) names[i] = c.getName();
                columns[i] = new ColumnInfo(names[i], SchemaTypes.fromSqlType(md.getColumnType(i + 1)));
            }
            while (rs.next()) {
                // Case-insensitive, so the evaluator finds a column whatever case the cache
                // database returns.
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < names.length; i++) {
                    // Dates by their typed getters: SQLite keeps them as epoch milliseconds.
                    int type = md.getColumnType(i + 1);
                    row.put(names[i], type == Types.DATE ? rs.getDate(i + 1) : type == Types.TIME ? rs.getTime(i + 1) : type == Types.TIMESTAMP ? rs.getTimestamp(i + 1) : rs.getObject(i + 1));
                }
                rows.add(row);
            }
        }
        // The WHERE, ORDER BY, LIMIT and select list are applied in memory to the maps, not by the
        // cache database.
        String[] labels = ExpressionEvaluator.getColumnLabels(select, names);
        QueryResult result = SessionStep.result(labels, ExpressionEvaluator.getColumnNames(select, names, false), columns, ExpressionEvaluator.execute(select, rows, columns));
        // Labelled as the query names them, not as the cache database keeps them (Derby upper-cases).
        ColumnInfo[] labelled = result.getResultSet().getColumns();
        for (int i = 0; i < labels.length; i++) labelled[i] = new ColumnInfo(labels[i], labelled[i].getDataTypeName());
        return result;
    }

    @Override
    public void close() throws Exception {
        if (cache != null) cache.close();
        // Cleared so that a later query connects again.
        cache = null;
        next.close();
    }
}
