package DraraLix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comparison and string helpers of the service provider.
 */
final class ConnectorUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** "true" or "false" in any case; anything else gives the default. */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null) return defaultValue;
        String v = value.trim();
        return v.equalsIgnoreCase("true") || (!v.equalsIgnoreCase("false") && defaultValue);
    }

    /** True if the array holds the text exactly. */
    public static boolean contains(String[] items, String text) {
        return contains(items, text, false);
    }

    public static boolean contains(String[] items, String text, boolean ignoreCase) {
        for (String item : items)
            if (ignoreCase ? equalsIgnoreCase(item, text) : item == null ? text == null : item.equals(text)) return true;
        return false;
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        if (text == null || suffix == null || suffix.length() > text.length()) return false;
        return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** The first argument unless it is null. */
    public static String coalesce(String value, String other) {
        return value != null ? value : other;
    }

    /** The text without any of the characters. */
    public static String removeChars(String text, char[] chars) {
        String removed = new String(chars);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray())
            if (removed.indexOf(c) < 0) sb.append(c);
        return sb.toString();
    }

    /** Trimmed text; null gives "". */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    /** The table with its columns (see getTableColumns). */
    public static TableDefinition getTable(SettingsContext connection, String table) throws ConnectorException {
        TableInfo info = getTableInfo((ConnectionInfo) connection, table, true);
        // A saved view (FILTER_*) has the columns of the table it filters.
        String source = info.getProperty("other:filteredview");
        return new TableDefinition(info, getTableColumns((ConnectionInfo) connection, isEmpty(source) ? table : source));
    }

    /** The columns the table's schema file defines, then the others its column listener lists (custom fields). */
    static ColumnInfo[] getTableColumns(ConnectionInfo connection, String table) throws ConnectorException {
        List<ColumnInfo> columns = new java.util.ArrayList<>(java.util.Arrays.asList(getColumns(connection, null, null, table)));
        SessionStep session = (SessionStep) connection.getState().get("metadata");
        for (ColumnInfo c : session != null ? session.columnsOf(table) : SessionStep.listedColumns(connection, table))
            if (columns.stream().noneMatch(k -> k.getName().equalsIgnoreCase(c.getName()))) columns.add(c);
        return columns.toArray(new ColumnInfo[0]);
    }

    public static TableInfo getTableInfo(ConnectionInfo connection, String table, boolean required) throws ConnectorException {
        return getTable(connection, null, null, table, required, false);
    }

    /**
     * The table as its schema file defines it: title, description, other:* properties, and type
     * VIEW when the file has no method besides GET. An unknown table (or, with internalOnly, one
     * not marked other:isinternal) fails when required, else gives null.
     */
    public static TableInfo getTable(ConnectionInfo connection, String catalog, String schema, String table, boolean required, boolean internalOnly) throws ConnectorException {
        ResourceReader reader = new ResourceReader(connection, null);
        List<AttributeSet> definitions = reader.load(reader.resolve(table));
        AttributeSet info = definitions.isEmpty() ? null : definitions.get(0);
        if (info == null && !internalOnly && table.toUpperCase().startsWith("FILTER_")) {
            TableInfo view = findSavedView(connection, table);
            if (view != null) return view;
        }
        if (info == null || internalOnly && !parseBoolean(info.getValue("other:isinternal"), false)) {
            if (required) throw ExceptionFactory.create(ErrorSource.METADATA, "The table " + table + " was not found.");
            return null;
        }
        Map<String, String> properties = new HashMap<>();
        for (String name : info.findNames("other:*")) properties.put(name, info.getValue(name));
        String methods = info.getValue("info:methods");
        return new TableInfo(catalog == null ? connection.getCatalog() : catalog, schema == null ? connection.getSchema() : schema, info.getValue("info:title"),
                methods == null || methods.equalsIgnoreCase("get") ? "VIEW" : "TABLE", 0, info.getValue("info:description"), properties);
    }

    /** The saved list view of that name as the table list writes it (SalesloftSavedViewConnector), or null. */
    private static TableInfo findSavedView(ConnectionInfo connection, String table) throws ConnectorException {
        // The session's table list, kept in its catalog cache, holds the saved views; one made since is read afresh.
        SessionStep session = (SessionStep) connection.getState().get("metadata");
        if (session != null) {
            try {
                TableInfo[] views = session.getTables(null, null, table, null);
                if (views.length > 0) return views[0];
            } catch (Exception e) {
                throw ExceptionUtil.wrap(e);
            }
        }
        MetadataStore store = new MetadataStoreFactory().create();
        store.setObject("connection", connection);
        new RequestHandler().handle(store);
        for (AttributeSet row : store.getRows()) {
            if (!table.equalsIgnoreCase(row.getValue("TableName"))) continue;
            Map<String, String> properties = new HashMap<>();
            for (String name : row.findNames("other:*")) properties.put(name, row.getValue(name));
            return new TableInfo(row.getValue("CatalogName"), row.getValue("SchemaName"), row.getValue("TableName"), row.getValue("TableType"), 0, row.getValue("Description"), properties);
        }
        return null;
    }

    public static ColumnInfo[] getColumns(Context connection, String catalog, String schema, String table) throws ConnectorException {
        return ((ConnectionInfo) connection).getColumns(catalog, schema, table, new QueryOptions());
    }

    /** The name of the one-column unique index of a key column. */
    public static String getIndexName(ColumnInfo key) {
        return "PK_" + key.getTableName() + "_" + key.getName();
    }

    /** The columns of the table a saved list view of that type (people, accounts ...) filters, or null. */
    public static FilteredView findFilteredView(MetadataStore store, String viewName) throws ConnectorException {
        ColumnInfo[] columns = getTableColumns((ConnectionInfo) store.getObject("connection"), viewName);
        return columns.length == 0 ? null : new FilteredView(columns);
    }

    /** Whether requests are played back from a test file (HTTPTestFile) rather than sent. */
    public static boolean isSimulation(ConnectionBase connection) {
        return !isEmpty(connection.get("httptestfile"));
    }

    // ---- the session and the mapping of response records to columns

    public static SessionState getSessionState(SessionBuilder session) {
        return session.state;
    }

    /** Maps the source field of each column of the table (its property, else its name) to the column. */
    public static void mapColumn(HashMap<String, String> map, TableDefinition table, String property) {
        for (ColumnInfo column : table.getColumns()) {
            String source = column.getProperty(property);
            map.put(isEmpty(source) ? column.getName() : source, column.getName());
        }
    }

    /** Records in options each column of the table the query selects under an alias: column to alias. */
    public static void mapColumns(HashMap<String, String> map, TableDefinition table, Query query, java.util.Hashtable<String, String> options) {
        for (SelectColumn c : query.getColumns()) {
            if (c instanceof FieldRef && !isEmpty(c.getAlias()) && map.containsValue(c.getName())) {
                for (ColumnInfo column : table.getColumns())
                    if (column.getName().equalsIgnoreCase(c.getName())) options.put(column.getName(), c.getAlias());
            }
        }
    }

    /**
     * Sets each mapped column of the record from its source field (all read before any is set; a
     * missing field leaves the column unset). Aliases are left to the engine's select list.
     */
    public static void copyValues(HashMap<String, String> map, AttributeSet values, java.util.Hashtable<String, String> options) throws ConnectorException {
        Map<String, String> read = new HashMap<>();
        for (Map.Entry<String, String> e : map.entrySet())
            if (values.getValueCount(e.getKey()) > 0) read.put(e.getValue(), values.getValue(e.getKey()));
        for (Map.Entry<String, String> e : read.entrySet()) values.set(e.getKey(), e.getValue());
    }
}
