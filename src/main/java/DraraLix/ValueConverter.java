/*
 * Turns loosely typed values into the Java types the engine needs. Each method first unwraps a
 * TypedValue through plain. The numeric getters read text and booleans through asDecimal, so all
 * share one parsing path. toType picks the target form by java.sql.Types code and hands the date
 * codes to toCalendarDate. Unparseable text, NaN and infinities fall back to the caller's default
 * instead of raising an error.
 */
package DraraLix;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.Date;

/**
 * Lenient conversion of function arguments and results. A TypedValue counts as its value; null,
 * and a value that does not convert, give the default. Text is trimmed before it is read as a
 * number, and booleans count as 1 and 0.
 */
public class ValueConverter {

    public static String asString(Object value, String defaultValue) {
        value = plain(value);
        if (value == null) return defaultValue;
        // toPlainString avoids exponent notation: a BigDecimal of 1E+3 prints as 1000.
        if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
        return value.toString();
    }

    public static int asInt(Object value, int defaultValue) {
        BigDecimal number = asDecimal(value, null);
        // intValue drops the fraction and keeps only the low 32 bits of larger values: "3.9" gives
        // 3.
        return number == null ? defaultValue : number.intValue();
    }

    public static long asLong(Object value, long defaultValue) {
        BigDecimal number = asDecimal(value, null);
        return number == null ? defaultValue : number.longValue();
    }

    public static float asFloat(Object value, float defaultValue) {
        return (float) asDouble(value, defaultValue);
    }

    public static double asDouble(Object value, double defaultValue) {
        value = plain(value);
        // Numbers skip asDecimal, so a NaN or infinite double is returned as it is, not replaced
        // by the default.
        if (value instanceof Number) return ((Number) value).doubleValue();
        BigDecimal number = asDecimal(value, null);
        return number == null ? defaultValue : number.doubleValue();
    }

    public static BigDecimal asDecimal(Object value, BigDecimal defaultValue) {
        value = plain(value);
        if (value instanceof BigDecimal) return (BigDecimal) value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // BigDecimal cannot hold NaN or infinity; valueOf goes through the double's shortest
            // text, so 0.1 gives exactly 0.1.
            return Double.isNaN(d) || Double.isInfinite(d) ? defaultValue : BigDecimal.valueOf(d);
        }
        // Other numbers go through longValue, so a fraction or any bits beyond a long are lost.
        if (value instanceof Number) return BigDecimal.valueOf(((Number) value).longValue());
        if (value instanceof Boolean) return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        if (value instanceof String) {
            try {
                // BigDecimal text allows a sign, a fraction and an exponent: " 1e3 " reads as
                // 1E+3.
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * The value as the java.sql.Types type: text, whole and real numbers, decimals at the scale,
     * booleans (a number is true when not zero, text when "true") and dates. Other types keep the
     * value as it is.
     */
    public static Object toType(Object value, int sqlType, int scale, Object defaultValue) {
        value = plain(value);
        if (value == null) return defaultValue;
        // Parsed once, before the switch; the text types ignore it, and it is null when the value
        // is not numeric.
        BigDecimal number = asDecimal(value, null);
        switch (sqlType) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR:
            case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR:
                return asString(value, null);
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                return number == null ? defaultValue : number.intValue();
            case Types.BIGINT:
                return number == null ? defaultValue : number.longValue();
            case Types.REAL:
                return number == null ? defaultValue : number.floatValue();
            case Types.FLOAT: case Types.DOUBLE:
                return number == null ? defaultValue : number.doubleValue();
            case Types.DECIMAL: case Types.NUMERIC:
                // HALF_UP rounding: 2.345 at scale 2 becomes 2.35.
                return number == null ? defaultValue : number.setScale(scale, RoundingMode.HALF_UP);
            case Types.BIT: case Types.BOOLEAN:
                if (value instanceof Boolean) return value;
                // Numeric text such as "0" is false and "5" is true; other text is true only for
                // "true" in any case.
                return number != null ? number.signum() != 0 : "true".equalsIgnoreCase(value.toString().trim());
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
                // The default must be a CalendarDate or null here, or the cast throws.
                return toCalendarDate(value, (CalendarDate) defaultValue);
            default:
                return value;
        }
    }

    /** Dates and date text (as CalendarDate.parse reads it) as a CalendarDate. */
    public static CalendarDate toCalendarDate(Object value, CalendarDate defaultValue) {
        value = plain(value);
        if (value instanceof CalendarDate) return (CalendarDate) value;
        if (value instanceof Date) return new CalendarDate((Date) value);
        if (value instanceof LocalDateTime) return DateTimeConverter.fromLocalDateTime((LocalDateTime) value);
        if (value instanceof String) {
            try {
                return CalendarDate.parse((String) value);
            } catch (ConnectorException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    private static Object plain(Object value) {
        // Unwraps a single level only.
        return value instanceof TypedValue ? ((TypedValue) value).getValue() : value;
    }
}
