package DraraLix;

/**
 * The name of a metadata object: catalog and schema, either may be null.
 */
public class ObjectName {
    private final String catalog;
    private final String schema;

    /**
     * No check is made; either argument may be null and is kept as passed.
     */
    public ObjectName(String catalog, String schema) {
        this.catalog = catalog;
        this.schema = schema;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }
}
