/*
 * Implements ISDATE, returning 1 when the first argument parses as a date and 0 otherwise. An
 * optional second argument gives an exact format.
 */
package DraraLix;

import java.sql.Types;

public class IsDateFunction extends BaseFunction {
    public IsDateFunction() {
        // The result type is INTEGER, and one or two arguments are accepted.
        super("ISDATE", Types.INTEGER, 1, 2);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] params) throws Exception {
        int result = 0;
        this.checkArgumentCount(params);
        // A null input gives 0, not SQL null.
        if (this.isNullValue(params[0])) {
            return 0;
        } else {
            String str = converter.asString(params[0], null);
            String format = "";
            if (params.length > 1) {
                format = converter.asString(params[1], null);
            }

            // An empty or null string also gives 0.
            if (str != null && str.length() > 0) {
                try {
                    // A null or empty format falls back to free-form parsing.
                    if (format != null && format.length() > 0) {
                        CalendarDate.parseExact(str, format);
                    } else {
                        CalendarDate.parse(str);
                    }

                    result = 1;
                } catch (Exception e) {
                    result = 0;
                }

                return result;
            } else {
                return 0;
            }
        }
    }
}
