package DraraLix;

/**
 * The connection an AbstractTask belongs to.
 */
public interface Connection2 {
}
