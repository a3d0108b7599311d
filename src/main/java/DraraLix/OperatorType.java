package DraraLix;

/**
 * Binary operators of an expression: || + - * / % &.
 */
public enum OperatorType {
    /**
     * OperatorEvaluator handles CONCAT and BitwiseAND first; the rest are arithmetic.
     */
    CONCAT, PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS, BitwiseAND
}
