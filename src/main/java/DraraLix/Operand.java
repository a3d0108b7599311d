package DraraLix;

/**
 * A term of an ExpressionList: the operator that joins it to the term before it (+, -, *, / or %;
 * "" for the first term) and its value, a number.
 */
public class Operand {
    String operator;
    private final int value;

    public Operand(String operator, int value) {
        this.operator = operator;
        this.value = value;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Both arguments are ignored; the value is fixed when the term is made.
     */
    public int evaluate(EvalContext evalCtx, MapConfig data) {
        return value;
    }
}
