package DraraLix;

/**
 * Arithmetic or concatenation of two values: left operator right, with the operator one of
 * + - * / % ||.
 */
public class CompoundExpression extends SelectColumn {
    final Expression left;
    final String operator;
    final Expression right;

    public CompoundExpression(Expression left, String operator, Expression right) {
        super(null);
        this.left = left;
        this.operator = operator;
        this.right = right;
    }
}
