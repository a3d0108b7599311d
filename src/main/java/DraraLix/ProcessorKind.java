package DraraLix;

/**
 * The kind of identifier processing a normalizing step applies.
 */
public enum ProcessorKind {
    /**
     * DEFAULT is the one kind there is.
     */
    DEFAULT
}
