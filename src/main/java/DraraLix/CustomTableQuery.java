package DraraLix;

/**
 * A system table added to the connection's own under a name of its own; one instance answers
 * every query of that table.
 */
abstract class CustomTableQuery extends MetadataQuery {
    /**
     * Protected, so only a subclass can name the table's schemas and columns.
     */
    protected CustomTableQuery(SchemaList schemas, ColumnInfo[] columns) {
        super(schemas, columns);
    }
}
