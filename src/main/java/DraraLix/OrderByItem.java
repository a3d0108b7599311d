package DraraLix;

/**
 * One ORDER BY item: the expression sorted on and its direction.
 */
public class OrderByItem {
    final Expression expression;
    private final SortOrder direction;

    public OrderByItem(Expression expression, SortOrder direction) {
        this.expression = expression;
        this.direction = direction;
    }

    /** The column sorted on, or null when the item is not a plain column or function. */
    public String getColumnName() {
        // A ParameterReference is a SelectColumn too, so its parameter name is returned here. Any
        // other expression gives null.
        return expression instanceof SelectColumn ? ((SelectColumn) expression).getName() : null;
    }

    public SortOrder getDirection() {
        return direction;
    }
}
