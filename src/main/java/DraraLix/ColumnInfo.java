package DraraLix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A column: where it belongs, its name and data type (java.sql.Types), size, key and read-only
 * flags, and its properties by case-insensitive name (other:internalname, other:filterable,
 * IsRequired, IsPseudoColumn ...). Also the column layout of query results.
 */
public class ColumnInfo {
    private String catalog;
    private String schema;
    private String tableName;
    private final String name;
    private final String dataTypeName;
    private final int dataType;
    /**
     * -1 means the size is unknown.
     */
    private int columnSize = -1;
    private int precision;
    private int scale;
    private boolean key;
    private boolean readOnly;
    /**
     * A column known by name only counts as nullable.
     */
    private boolean nullable = true;
    private boolean hidden;
    private String description = "";
    private String references = "";
    /**
     * One property per name in any case; a later put keeps the first spelling and replaces the
     * value.
     */
    private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /** A column known by name and schema type name only. */
    public ColumnInfo(String name, String dataTypeName) {
        this.name = name;
        this.dataTypeName = dataTypeName;
        // The type code always follows from the type name, so the two cannot disagree.
        this.dataType = SchemaTypes.toSqlType(dataTypeName);
    }

    /**
     * A column of a table from its schema-file definition (info:name, info:datatype, info:iskey,
     * info:columnsize ..., other:*); an "input" definition is a pseudo-column.
     */
    public ColumnInfo(String catalog, String schema, String tableName, AttributeSet definition) throws ConnectorException {
        // A missing or empty datatype becomes "string" before the type lookup.
        this(definition.getValue("info:name"), SettingsUtil.defaultIfEmpty(definition.getValue("info:datatype"), "string"));
        this.catalog = catalog;
        this.schema = schema;
        this.tableName = tableName;
        key = SettingsUtil.toBoolean(definition.getValue("info:iskey"), false);
        readOnly = SettingsUtil.toBoolean(definition.getValue("info:isreadonly"), false);
        // Unless the definition says otherwise, a key column is not nullable and any other column
        // is.
        nullable = SettingsUtil.toBoolean(definition.getValue("info:isnullable"), !key);
        columnSize = SettingsUtil.toInt(definition.getValue("info:columnsize"), -1);
        precision = SettingsUtil.toInt(definition.getValue("info:precision"), 0);
        scale = SettingsUtil.toInt(definition.getValue("info:scale"), 0);
        description = SettingsUtil.defaultIfEmpty(definition.getValue("info:description"), "");
        references = SettingsUtil.defaultIfEmpty(definition.getValue("info:references"), "");
        for (String property : definition.findNames("other:*")) properties.put(property, definition.getValue(property));
        // Read from the copied other:* properties, so it must come after them.
        hidden = SettingsUtil.toBoolean(properties.get("other:ishidden"), false);
        // Required is kept only as a property, not a field.
        if (definition.getValue("info:required") != null) properties.put("IsRequired", definition.getValue("info:required"));
        if ("input".equalsIgnoreCase(definition.getValue("info:type"))) properties.put("IsPseudoColumn", "true");
    }

    private ColumnInfo(ColumnInfo c) {
        // Goes through the name constructor, so the type code is derived again; the map is copied,
        // so additions to the copy leave the source alone.
        this(c.name, c.dataTypeName);
        catalog = c.catalog;
        schema = c.schema;
        tableName = c.tableName;
        columnSize = c.columnSize;
        precision = c.precision;
        scale = c.scale;
        key = c.key;
        readOnly = c.readOnly;
        nullable = c.nullable;
        hidden = c.hidden;
        description = c.description;
        references = c.references;
        properties.putAll(c.properties);
    }

    /**
     * A column from the row a column list writes (MetadataUtils.writeColumn: TableName,
     * ColumnName, DataTypeName, IsKey, IsReadOnly, IsNullable, ColumnSize, Description, other:* ...).
     */
    public static ColumnInfo fromRow(AttributeSet row) throws ConnectorException {
        // Same defaults as the definition constructor, under column-list names (ColumnName, IsKey,
        // ColumnSize ...).
        ColumnInfo c = new ColumnInfo(row.getValue("ColumnName"), SettingsUtil.defaultIfEmpty(row.getValue("DataTypeName"), "string"));
        c.catalog = row.getValue("BaseCatalogName");
        c.schema = row.getValue("BaseSchemaName");
        c.tableName = row.getValue("TableName");
        c.key = SettingsUtil.toBoolean(row.getValue("IsKey"), false);
        c.readOnly = SettingsUtil.toBoolean(row.getValue("IsReadOnly"), false);
        // key is read first, since it sets the default.
        c.nullable = SettingsUtil.toBoolean(row.getValue("IsNullable"), !c.key);
        c.hidden = SettingsUtil.toBoolean(row.getValue("IsHidden"), false);
        c.columnSize = SettingsUtil.toInt(row.getValue("ColumnSize"), -1);
        c.precision = SettingsUtil.toInt(row.getValue("NumericPrecision"), 0);
        c.scale = SettingsUtil.toInt(row.getValue("NumericScale"), 0);
        c.description = SettingsUtil.defaultIfEmpty(row.getValue("Description"), "");
        c.references = SettingsUtil.defaultIfEmpty(row.getValue("References"), "");
        // Every value of the row, including those read into fields, is also a property, so
        // getProperty("IsKey") answers.
        for (String property : row.getNames()) c.properties.put(property, row.getValue(property));
        return c;
    }

    /** A copy of the column with the given properties added over its own. */
    public static ColumnInfo withProperties(ColumnInfo column, Map<?, ?> properties) {
        ColumnInfo copy = new ColumnInfo(column);
        // String.valueOf turns null keys or values into "null"; same-named properties, in any
        // case, are replaced.
        for (Map.Entry<?, ?> e : properties.entrySet()) copy.properties.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        return copy;
    }

    public String getName() {
        return name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTableName() {
        return tableName;
    }

    /** The java.sql.Types code. */
    public int getDataType() {
        return dataType;
    }

    /** The schema type name (string, int, datetime ...). */
    public String getDataTypeName() {
        return dataTypeName;
    }

    /** The size, or -1 when unknown. */
    public int getColumnSize() {
        return columnSize;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isKey() {
        return key;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Whether the query reads the column; every column of a definition is read. */
    public boolean isSelected() {
        return true;
    }

    public String getDescription() {
        return description;
    }

    /** The column this one refers to, as "Table.Column", or empty. */
    public String getReferences() {
        return references;
    }

    /** The property's value, or null. */
    public String getProperty(String name) {
        return properties.get(name);
    }

    public List<String> getPropertyNames() {
        // A new list in case-insensitive name order; changing it leaves the column alone.
        return new ArrayList<String>(properties.keySet());
    }
}
