package DraraLix;

/**
 * The clause of a SELECT an expression rewriter is in.
 */
public enum ClausePosition {
    /**
     * COLUMNS is the select list, WHERE the filter condition.
     */
    COLUMNS, WHERE
}
