/*
 * Formats one value for the FORMAT function. Strings that parse as dates use the date's own format
 * method, and date or time values use their own format method. Everything else is parsed as a
 * number and formatted with a DecimalFormat pattern, or with the nested ScientificFormat for
 * exponent patterns. Null input yields null, and a null pattern or a failed number parse returns
 * the input unchanged.
 */
package DraraLix;

import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * <code>FormatFunction</code> performs the <code>FORMAT</code> command.
 */
public class FormatFunction extends BaseFunction {
    /**
     * Constructs a new instance of <code>FormatFunction</code>.
     */
    public FormatFunction() {
        super("FORMAT", Types.VARCHAR, 2, 3);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] fields) throws Exception {
        checkArgumentCount(fields);

        Object data = fields[0];

        if (isNullValue(data)) {
            return null;
        }

        String locale = null;
        String format = null;

        // With three arguments the second is a locale and the third the pattern; with two, the
        // second is the pattern and locale stays null.
        if (fields.length > 2) {
            locale = ValueConverter.asString(fields[1], null);
            format = ValueConverter.asString(fields[2], null);
        } else {
            format = ValueConverter.asString(fields[1], null);
        }

        if (data instanceof String) {
            try {
                CalendarDate date = null;

                if (locale != null) {
                    date = CalendarDate.parse((String) data, locale);
                } else {
                    date = CalendarDate.parse((String) data);
                }

                return date.format(format);
            } catch (Exception e) {
                // It is not a date string. Treat it as a number. Do nothing.
            }
        } else if (data instanceof CalendarDate) {
            return ((CalendarDate) data).format(format);
        } else if (data instanceof TimeValue) {
            return ((TimeValue) data).format(format);
        }

        // Only non-date values, or strings that failed the date parse, reach this point.
        if (format == null) {
            return data;
        }

        String value = data.toString();
        Number number = null;

        try {
            // Number parsing uses the default locale; the locale argument only affects the date
            // parse above.
            number = NumberFormat.getNumberInstance().parse(value);

            if (ScientificFormat.isScientificPattern(format)) {
                return new ScientificFormat(format).format(number);
            } else {
                return new DecimalFormat(format).format(number);
            }
        } catch (Exception e) {
            // Nothing to do.
        }

        return data;
    }

    /**
     * Helper class for processing scientific format strings.
     */
    static class ScientificFormat {
        private final String pattern;

        /**
         * Creates a new instance of <code>ScientificFormat</code>.
         *
         * @param pattern Base format pattern.
         */
        public ScientificFormat(String pattern) {
            this.pattern = pattern;
        }

        /**
         * Determines if the pattern is a scientific pattern.
         */
        public static boolean isScientificPattern(String pattern) {
            // True for "0.00E+00" or "0.0e0". A bare "0.00E0" is false and goes to plain
            // DecimalFormat, which handles it directly. A marker at index 0 never counts.
            return pattern != null &&
            (pattern.indexOf("E+") > 0 || pattern.indexOf("e") > 0);

        }

        /**
         * Formats the specified value based on the given scientific pattern.
         *
         * @param value The value to format.
         */
        public String format(Number value) throws Exception {
            boolean useLower = pattern.indexOf('e') > 0;
            boolean addPlus = pattern.indexOf("E+") > 0 || pattern.indexOf("e+") > 0;
            // For "0.00e+00" this gives "0.00E00". DecimalFormat has no plus-sign exponent syntax,
            // so the plus is stripped here and re-added below.
            String format = pattern.replace("e", "E").replace("E+", "E");
            DecimalFormat df = new DecimalFormat(format);

            String formatted = df.format(value);
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < formatted.length(); i++) {
                char c = formatted.charAt(i);

                if (useLower && c == 'E') {
                    c = 'e';
                }

                sb.append(c);

                // Example: 12345 formats as "1.23E04", the E becomes e and a plus is inserted,
                // giving "1.23e+04". A negative exponent already carries its sign and gets no
                // plus.
                if (addPlus && (c == 'E' || c == 'e') && i + 1 < formatted.length()) {
                    char d = formatted.charAt(i + 1);

                    if (d != '+' && d != '-') {
                        sb.append('+');
                    }
                }
            }

            return sb.toString();
        }
    }
}
