/*
 * Evaluates CURRENT_TIMESTAMP, declared to the base class with type TIMESTAMP, by checking the
 * arguments and returning CalendarDate.now on each call.
 */
package DraraLix;

import java.sql.Types;

/**
 * CURRENT_TIMESTAMP: the current local date and time.
 */
public class GetDateTimeFunction extends BaseFunction {

    public GetDateTimeFunction() {
        super("CURRENT_TIMESTAMP", Types.TIMESTAMP, 0, 0);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
        checkArgumentCount(args);
        return CalendarDate.now();
    }
}
