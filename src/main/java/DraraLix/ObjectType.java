package DraraLix;

/**
 * Kind of metadata object held in the metadata cache.
 */
public enum ObjectType {
    /**
     * Declared from the outermost kind to the innermost, so ordinal() follows that nesting.
     */
    Catalogs, Schemas, Tables, Columns
}
