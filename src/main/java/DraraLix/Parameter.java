package DraraLix;

/**
 * An expression that stands for a value, such as a literal.
 */
public abstract class Parameter extends Expression {

    /** The value with its type. */
    public abstract TypedValue getTypedValue();
}
