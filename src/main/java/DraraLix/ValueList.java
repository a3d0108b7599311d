package DraraLix;

/**
 * The parenthesized list of values on the right of IN.
 */
public class ValueList extends Expression {
    private final Expression[] items;

    public ValueList(Expression[] items) {
        // The array is kept as given, and getItems returns that same array.
        this.items = items;
    }

    public Expression[] getItems() {
        return items;
    }
}
