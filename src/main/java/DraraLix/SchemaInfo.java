package DraraLix;

/**
 * A schema of a catalog.
 */
public record SchemaInfo(String catalog, String name) {
}
