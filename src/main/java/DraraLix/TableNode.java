package DraraLix;

/**
 * The table (or procedure) a statement names: [catalog.][schema.]name. As a node of a query it
 * reads no rows of its own until planned.
 */
public class TableNode extends QueryNode {
    private final String catalog;
    private final String schema;
    private final String name;
    /** The statement that names the table. */
    SqlStatement statement;

    public TableNode(String catalog, String schema, String name) {
        // A table reads no rows of its own until it is planned, so it passes no source partition
        // and no select list to QueryNode.
        super(null, null);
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

    /** Hands the table to the collector, which reads the LIKE patterns of its statement's WHERE. */
    public void accept(LikePatternCollector collector) {
        collector.visit(this);
    }
}
