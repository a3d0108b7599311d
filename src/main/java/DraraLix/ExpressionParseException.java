package DraraLix;

/**
 * A syntax error in an expression text, at a 1-based column.
 */
public class ExpressionParseException extends Exception {
    private final int position;

    /**
     * The position is 1-based; ExpressionParser passes its index plus one.
     */
    public ExpressionParseException(String message, int position) {
        super(message);
        this.position = position;
    }

    /** The 1-based column of the error in the expression text. */
    public int getPosition() {
        return position;
    }
}
