package DraraLix;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * Gives a Java value its expression type: whole numbers up to int are INTEGER, long LONG,
 * float and double DOUBLE, BigDecimal and BigInteger DECIMAL, dates DATETIME, anything else
 * its text.
 */
public class TypedValueFactory {

    public static TypedValue create(Object value) {
        // An existing TypedValue is returned as it is, not wrapped again.
        if (value instanceof TypedValue) return (TypedValue) value;
        if (value == null) return new TypedValue(ValueType.NULL, null);
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            return new TypedValue(ValueType.INTEGER, ((Number) value).intValue());
        if (value instanceof Long) return new TypedValue(ValueType.LONG, value);
        if (value instanceof Float || value instanceof Double)
            return new TypedValue(ValueType.DOUBLE, ((Number) value).doubleValue());
        if (value instanceof BigDecimal) return new TypedValue(ValueType.DECIMAL, value);
        // BigInteger becomes a BigDecimal of scale 0, so DECIMAL values are always BigDecimal.
        if (value instanceof BigInteger) return new TypedValue(ValueType.DECIMAL, new BigDecimal((BigInteger) value));
        if (value instanceof Boolean) return new TypedValue(ValueType.BOOLEAN, value);
        if (value instanceof CalendarDate) return new TypedValue(ValueType.DATETIME, value);
        if (value instanceof Date) return new TypedValue(ValueType.DATETIME, new CalendarDate((Date) value));
        // Anything else, such as a Character, becomes STRING with its toString text.
        return new TypedValue(ValueType.STRING, ValueConverter.asString(value, null));
    }
}
