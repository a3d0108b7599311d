package DraraLix;

/**
 * A named detail of a table column.
 */
public record ColumnDetail(String catalog, String schema, String table, String column, String name, String value) {
}
