package DraraLix;

/**
 * A literal value in an expression, such as a date literal's boundary.
 */
public class LiteralValue extends Parameter {
    private final ValueType valueType;
    private final Object value;

    public LiteralValue(ValueType valueType, Object value) {
        this.valueType = valueType;
        this.value = value;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public TypedValue getTypedValue() {
        return new TypedValue(valueType, value);
    }
}
