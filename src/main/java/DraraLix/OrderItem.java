package DraraLix;

/**
 * An ORDER BY item of a plan: the expression rows are sorted on (a result column's name, or its
 * position as a number) and the direction.
 */
public class OrderItem {
    /**
     * Set once; a position stays a number expression and is not resolved to a column here.
     */
    private final Expression expression;
    private final SortOrder direction;

    public OrderItem(Expression expression, SortOrder direction) {
        this.expression = expression;
        this.direction = direction;
    }

    public Expression getExpression() {
        return expression;
    }

    public SortOrder getDirection() {
        return direction;
    }
}
