package DraraLix;

import java.sql.Types;

/**
 * Function to return the current time.
 */
public class GetDateFunction extends BaseFunction {
    /**
     * The arguments are name, return type TIMESTAMP, and zero as both the minimum and maximum argument
     * count.
     */
    public GetDateFunction() {
        super("GETDATE", Types.TIMESTAMP, 0, 0);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
        checkArgumentCount(args);
        return new GetDateTimeFunction().evaluate(context, args);
    }
}
