package DraraLix;

/**
 * A connection seen by its properties.
 */
public interface ConnectionBase {
    /** The property's value, or null. */
    String get(String name);
}
