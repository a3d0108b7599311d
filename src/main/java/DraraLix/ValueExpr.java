package DraraLix;

import java.sql.Types;

/**
 * A value: a literal, or a ? / @name parameter whose value is bound before the statement runs.
 * Literals keep their SQL text: a string, a number's digits (type NUMERIC), "true"/"false" (type
 * BOOLEAN) or null (type NULL).
 */
public class ValueExpr extends Parameter {
    Object value;
    int type;
    /** The parameter's name ("1", "2" ... for ?, the name for @name), or null for a literal. */
    final String parameter;

    public ValueExpr(Object value, int type) {
        this(value, type, null);
    }

    ValueExpr(Object value, int type, String parameter) {
        this.value = value;
        this.type = type;
        this.parameter = parameter;
    }

    public Object getValue() {
        return value;
    }

    /** The value with its type: a whole number that fits an int is INTEGER, other numbers DECIMAL. */
    @Override
    public TypedValue getTypedValue() {
        if (type == Types.NUMERIC) {
            java.math.BigDecimal number = new java.math.BigDecimal((String) value);
            try {
                // intValueExact throws when a fraction or the int range would be lost. "12" and
                // "12.0" give INTEGER 12, while "12.5" and "3000000000" stay DECIMAL.
                return TypedValueFactory.create(number.intValueExact());
            } catch (ArithmeticException e) {
                return TypedValueFactory.create(number);
            }
        }
        return TypedValueFactory.create(type == Types.BOOLEAN ? Boolean.valueOf((String) value) : value);
    }

    /** Gives a parameter its value. */
    void bind(Object value) {
        this.value = value;
        // A bound value is typed OTHER, so getTypedValue hands it on as it is and never parses it
        // as NUMERIC or BOOLEAN text.
        this.type = value == null ? Types.NULL : Types.OTHER;
    }
}
