package DraraLix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A table or view: catalog, schema, name, type ("TABLE" or "VIEW"), kind (0 a table of the
 * service, 1 a system table), description, and its properties by case-insensitive name
 * (other:endpoint, other:countsupported, IsInsertable ...).
 */
public class TableInfo {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;
    private final int kind;
    private final String description;
    /**
     * Case-insensitive, so other:endpoint and OTHER:ENDPOINT are one key.
     */
    private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public TableInfo(String catalog, String schema, String name, String type, int kind, String description, Map<String, String> properties) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.kind = kind;
        this.description = description;
        // Null properties give an empty map; the caller's map is copied, not kept.
        if (properties != null) this.properties.putAll(properties);
    }

    /** A table made from another under the given values; null properties keep the other's. */
    public static TableInfo create(TableInfo table, String catalog, String schema, String name, String type, int kind, String description, Map<String, String> properties) {
        // Only properties fall back to table's; every other value comes from the arguments, and
        // table is read only when properties is null.
        return new TableInfo(catalog, schema, name, type, kind, description, properties != null ? properties : table.getProperties());
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTableName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getKind() {
        return kind;
    }

    public String getDescription() {
        return description;
    }

    public boolean isView() {
        // Type compares ignoring case; any type but VIEW, null included, is not a view.
        return "VIEW".equalsIgnoreCase(type);
    }

    public boolean isSystemTable() {
        // Only kind 1 is a system table; 0 and any other value are not.
        return kind == 1;
    }

    public Map<String, String> getProperties() {
        // The live map, not a copy; changes show in later lookups.
        return properties;
    }

    /** The property's value, or null. */
    public String getProperty(String name) {
        return properties.get(name);
    }

    public List<String> getAttributeNames() {
        // A copy of the names, in case-insensitive order.
        return new ArrayList<String>(properties.keySet());
    }
}
