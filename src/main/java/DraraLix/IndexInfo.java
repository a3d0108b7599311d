package DraraLix;

/**
 * A column of an index of a table.
 */
public record IndexInfo(String catalog, String schema, String table, String indexName, String column, boolean unique, int position) {
}
