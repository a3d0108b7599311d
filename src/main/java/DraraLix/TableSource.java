package DraraLix;

/**
 * A table a statement reads or writes, named [catalog.][schema.]name, with its alias and the join
 * that follows it. It may instead be a derived table: a query, or a parenthesized inner source
 * (a subquery source), or a table function.
 */
public class TableSource extends TableNode {
    private final String alias;
    private final Join join;
    private final TableSource innerSource;
    private final QueryExpression query;
    private final TableFunction function;

    /**
     * A plain named table with no alias, join, inner source, query or function.
     */
    TableSource(String catalog, String schema, String name) {
        this(catalog, schema, name, null, null, null, null, null);
    }

    /**
     * Only the Builder supplies the optional parts, and every field is final, so a source never
     * changes after it is built.
     */
    private TableSource(String catalog, String schema, String name, String alias, Join join, TableSource innerSource,
            QueryExpression query, TableFunction function) {
        super(catalog, schema, name);
        this.alias = alias;
        this.join = join;
        this.innerSource = innerSource;
        this.query = query;
        this.function = function;
    }

    public String getAlias() {
        return alias;
    }

    /** The join to the next source, or null. */
    public Join getJoin() {
        return join;
    }

    /** The source inside the parentheses of a subquery source, or null. */
    public TableSource getInnerSource() {
        return innerSource;
    }

    /** The query of a derived table, or null. */
    public QueryExpression getQuery() {
        return query;
    }

    /** The function of a table function source, or null. */
    public TableFunction getFunction() {
        return function;
    }

    /**
     * Only an inner source makes a subquery source; a derived table that has a query but no inner
     * source returns false here.
     */
    public boolean isSubquery() {
        return innerSource != null;
    }

    public boolean isFunction() {
        return function != null;
    }

    /** True when the source names its catalog and schema, so no default is needed. */
    public boolean isResolved() {
        // A name alone, or a schema and name without a catalog, is unresolved; both the catalog
        // and the schema must be set.
        return getCatalog() != null && getSchema() != null;
    }

    /** A source named by its parts, to be given an alias, join, inner source, query or function. */
    public static Builder builder(String catalog, String schema, String name) {
        return new Builder(catalog, schema, name);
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
        private String alias;
        private Join join;
        private TableSource innerSource;
        private QueryExpression query;
        private TableFunction function;

        Builder(String catalog, String schema, String name) {
            this.catalog = catalog;
            this.schema = schema;
            this.name = name;
        }

        public Builder alias(String alias) {
            this.alias = alias;
            return this;
        }

        public Builder join(Join join) {
            this.join = join;
            return this;
        }

        public Builder innerSource(TableSource innerSource) {
            this.innerSource = innerSource;
            return this;
        }

        public Builder query(QueryExpression query) {
            this.query = query;
            return this;
        }

        public Builder function(TableFunction function) {
            this.function = function;
            return this;
        }

        /**
         * Each optional part is passed through as it was set; build does not check that only one
         * of inner source, query and function is present.
         */
        public TableSource build() {
            return new TableSource(catalog, schema, name, alias, join, innerSource, query, function);
        }
    }
}
