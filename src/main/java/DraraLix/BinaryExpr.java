/*
 * A condition node holding two final operands joined by a LogicalOperator; BaseFilterAdapter's
 * IN-list scan recurses into both getLeft and getRight, so an IN under either side is found.
 */
package DraraLix;

/**
 * Two conditions joined by AND or OR.
 */
public class BinaryExpr extends Expression {
    private final Expression left;
    private final LogicalOperator operator;
    private final Expression right;

    public BinaryExpr(Expression left, LogicalOperator operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public Expression getRight() {
        return right;
    }
}
