package DraraLix;

import java.util.ArrayList;

/**
 * The arguments of a SqlFunctionCall, in order.
 */
public class SqlExpressionList extends ArrayList<SqlExpression> {
}
