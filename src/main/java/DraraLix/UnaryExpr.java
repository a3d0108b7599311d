/*
 * Holds the one operand a NOT applies to; it evaluates nothing itself.
 */
package DraraLix;

/**
 * A negated condition (NOT).
 */
public class UnaryExpr extends Expression {
    private final Expression operand;

    public UnaryExpr(Expression operand) {
        this.operand = operand;
    }

    public Expression getOperand() {
        return operand;
    }
}
