package DraraLix;

/**
 * A column of a table that refers to a column of another table.
 */
public record TableReference(String catalog, String schema, String table, String column, String referencedTable, String referencedColumn) {
}
