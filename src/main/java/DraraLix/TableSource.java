package DraraLix;

/**
 * The table a statement built in code writes to, named [catalog.][schema.]name.
 */
public class TableSource extends TableNode {

    TableSource(String catalog, String schema, String name) {
        super(catalog, schema, name);
    }

    /** A table named by its parts; a null part is left out of the name. */
    public static Builder qualified(String catalog, String schema, String name) {
        return new Builder(catalog, schema, name);
    }

    /** A table named by its name alone. */
    public static Builder named(String name) {
        return new Builder(null, null, name);
    }

    /** Makes a TableSource. */
    public static class Builder {
        private final String catalog;
        private final String schema;
        private final String name;

        Builder(String catalog, String schema, String name) {
            this.catalog = catalog;
            this.schema = schema;
            this.name = name;
        }

        public TableSource build() {
            return new TableSource(catalog, schema, name);
        }
    }
}
