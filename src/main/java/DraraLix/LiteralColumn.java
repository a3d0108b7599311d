package DraraLix;

/**
 * A constant in a select list, such as SELECT 'x' AS c.
 */
public class LiteralColumn extends SelectColumn {
    final ValueExpr literal;

    public LiteralColumn(ValueExpr literal) {
        // No column expression is passed to the base. The constant is kept only in literal.
        super(null);
        this.literal = literal;
    }
}
