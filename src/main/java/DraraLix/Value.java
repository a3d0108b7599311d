package DraraLix;

/**
 * A value held in a Cache.
 */
public interface Value {
}
