package DraraLix;

import java.util.Hashtable;

/**
 * A table as a schema file defines it, made with TableBuilder: catalog, schema, title,
 * description, type ("TABLE" or "VIEW") and properties by name.
 */
public class TableMeta {
    private String catalog;
    private String schema;
    private String title;
    private String description;
    private String tableType;
    /**
     * Hashtable keys are case-sensitive and take no null, so a null name throws.
     */
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getTableType() { return tableType; }
    /** The property's value, or null. */
    public String getProperty(String name) { return properties.get(name); }

    /**
     * Builds a TableMeta value by value.
     */
    public static class TableBuilder {
        private final TableMeta table = new TableMeta();

        public TableBuilder catalog(String v) { table.catalog = v; return this; }
        public TableBuilder schema(String v) { table.schema = v; return this; }
        public TableBuilder title(String v) { table.title = v; return this; }
        public TableBuilder description(String v) { table.description = v; return this; }
        public TableBuilder tableType(String v) { table.tableType = v; return this; }

        /** Sets a property; a null value removes it. */
        public TableBuilder property(String name, String value) {
            // Hashtable rejects null values, so null means removal rather than storing it.
            if (value == null) table.properties.remove(name);
            else table.properties.put(name, value);
            return this;
        }

        public String getProperty(String name) { return table.properties.get(name); }

        public TableMeta build() {
            // The instance being built, not a copy; later builder calls still change it.
            return table;
        }
    }
}
