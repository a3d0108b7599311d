package DraraLix;

/**
 * The table (or procedure) a statement names: [catalog.][schema.]name.
 */
public class TableNode {
    private final String catalog;
    private final String schema;
    private final String name;

    public TableNode(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }
}
