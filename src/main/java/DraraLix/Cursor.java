package DraraLix;

/**
 * The position of a statement handler (StatementHandler) in the rows of its query.
 */
public interface Cursor {
}
