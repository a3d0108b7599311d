package DraraLix;

/**
 * A value with its type, as expressions and operators pass them around.
 */
public class TypedValue {
    private final ValueType valueType;
    private final Object value;

    public TypedValue(ValueType valueType, Object value) {
        this.valueType = valueType;
        this.value = value;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public Object getValue() {
        return value;
    }

    /** The java.sql.Types code of the type (4 for INTEGER). */
    public int getTypeCode() {
        return valueType.getSqlType();
    }

    /** The value as an int, or defaultValue when it has none. */
    public int asInt(int defaultValue) {
        return ValueConverter.asInt(value, defaultValue);
    }
}
