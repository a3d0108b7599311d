package DraraLix;

/**
 * The operator of a BinaryExpr.
 */
public enum LogicalOperator {
    /**
     * The WHERE readers descend only And. Under Or they stop.
     */
    And, Or
}
