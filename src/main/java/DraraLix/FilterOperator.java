package DraraLix;

/**
 * The operator of a CompareExpr, with the symbol that names it in a column's
 * other:supportedoperators list. CUSTOM marks a bare condition (a function call or value used as
 * a predicate); CONTAINS is the pushed form of the CONTAINS function.
 */
public enum FilterOperator {
    EQUAL("="), NOT_EQUAL("<>"), IN("IN"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="),
    /**
     * CUSTOM has an empty symbol, since a bare condition has no operator to list.
     */
    LIKE("LIKE"), IS_NULL("IS NULL"), IS_NOT_NULL("IS NOT NULL"), CUSTOM(""), CONTAINS("CONTAINS");

    /**
     * Matched against other:supportedoperators entries, so IS NULL and IS NOT NULL must be written
     * there with their spaces.
     */
    final String symbol;

    FilterOperator(String symbol) {
        this.symbol = symbol;
    }
}
