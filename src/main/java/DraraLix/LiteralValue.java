package DraraLix;

import java.sql.Types;

/**
 * A literal value in an expression, such as a date literal's boundary or a folded constant. It
 * stands in the tree as a value with its Java type, as a bound parameter does.
 */
public class LiteralValue extends ValueExpr {
    private final ValueType valueType;

    public LiteralValue(ValueType valueType, Object value) {
        // The SQL type is Types.NULL for a null value and Types.OTHER otherwise. The real type is
        // kept in valueType.
        super(value, value == null ? Types.NULL : Types.OTHER);
        this.valueType = valueType;
    }

    public LiteralValue(TypedValue value) {
        this(value.getValueType(), value.getValue());
    }

    /** A literal of the type holding the typed value's value. */
    public LiteralValue(ValueType valueType, TypedValue value) {
        // Only the value is taken. The given valueType replaces the typed value's own type.
        this(valueType, value.getValue());
    }

    public ValueType getValueType() {
        return valueType;
    }

    @Override
    public TypedValue getTypedValue() {
        // This is built anew on each call from the stored type and value.
        return new TypedValue(valueType, value);
    }
}
