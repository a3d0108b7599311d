package DraraLix;

/**
 * The catalog and schema a table named without them belongs to: the connection's.
 */
public class DefaultScope {
    private final String catalog;
    private final String schema;

    /**
     * Both values are kept as given, null included.
     */
    public DefaultScope(String catalog, String schema) {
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
