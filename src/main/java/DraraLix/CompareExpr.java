package DraraLix;

/**
 * A comparison: left operator right. The right side is a value, a ValueList for IN, or null for
 * IS [NOT] NULL; a CUSTOM comparison is its left side used as a condition.
 */
public class CompareExpr extends Expression {
    private final Expression left;
    private final FilterOperator operator;
    private final Expression right;

    public CompareExpr(Expression left, FilterOperator operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public FilterOperator getOperator() {
        return operator;
    }

    public Expression getRight() {
        return right;
    }

    /**
     * The right side of a LIKE as a value: itself when it is a literal or parameter. Any other
     * expression has no value before the rows are read, so it stands as the pattern '%' (any text).
     */
    public Parameter getPattern() {
        return right instanceof Parameter ? (Parameter) right : new LiteralValue(ValueType.STRING, "%");
    }

    /** The ESCAPE character of a LIKE as a value, or null: the parser reads no ESCAPE clause. */
    public Parameter getEscape() {
        return null;
    }

    /** The left side when it is a function call, otherwise null. */
    public Expression getFunction() {
        return left instanceof FunctionCall ? left : null;
    }

    /** The name of the left side (the function or the column), or null. */
    public String getName() {
        return left instanceof SelectColumn ? ((SelectColumn) left).getName() : null;
    }

    /** The alias of the left side, or null. */
    public String getAlias() {
        return left instanceof SelectColumn ? ((SelectColumn) left).getAlias() : null;
    }
}
