package DraraLix;

/**
 * A condition with no comparison of its own: operand BETWEEN low AND high.
 */
public class SpecialExpr extends Expression {
    private final Expression operand;
    private final Expression low;
    private final Expression high;

    public SpecialExpr(Expression operand, Expression low, Expression high) {
        this.operand = operand;
        this.low = low;
        this.high = high;
    }

    /** The same condition in comparisons: operand >= low AND operand <= high. */
    public Expression toExpression() {
        // The same operand goes into both comparisons, so the SQL writes it twice, joined by AND
        // in parentheses.
        return new BinaryExpr(new CompareExpr(operand, FilterOperator.BIGGER_EQUAL, low), LogicalOperator.And,
                new CompareExpr(operand, FilterOperator.SMALLER_EQUAL, high));
    }
}
