package DraraLix;

/**
 * A primary-key column of a table, with its position in the key.
 */
public record KeyInfo(String catalog, String schema, String table, String column, String keyName, int sequence) {
}
