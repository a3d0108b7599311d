package DraraLix;

/**
 * The position of a statement handler (StatementHandler) in the rows of its query: next moves to
 * the next row, getColumnValue reads a column of it (null when it has none), reset(true) starts
 * over; ownsCondition tells whether the cursor reads the rows of that join condition.
 */
public interface Cursor {
    void reset(boolean full) throws Exception;

    boolean next() throws Exception;

    String getColumnValue(String name);

    /**
     * Lets a join ask whether this cursor, or another, supplies that condition's rows.
     */
    boolean ownsCondition(JoinCondition condition);
}
