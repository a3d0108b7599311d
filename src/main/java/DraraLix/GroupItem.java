package DraraLix;

/**
 * A GROUP BY item of a plan: rows with equal values of the expression form one group.
 */
public class GroupItem {
    private final Expression expression;

    public GroupItem(Expression expression) {
        this.expression = expression;
    }

    /**
     * The object given to the constructor, not a copy.
     */
    public Expression getExpression() {
        return expression;
    }
}
