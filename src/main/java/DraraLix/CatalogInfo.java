package DraraLix;

/**
 * A catalog of the metadata.
 */
public record CatalogInfo(String name) {
}
