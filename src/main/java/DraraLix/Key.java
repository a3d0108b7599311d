package DraraLix;

/**
 * A key of a Cache; implementations define equals and hashCode.
 */
public interface Key {
}
