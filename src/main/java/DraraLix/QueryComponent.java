package DraraLix;

/**
 * A part of a running query, such as its result (QueryHandle).
 */
public interface QueryComponent {
}
