/*
 * Implements MOD for two arguments. The arithmetic is chosen from the operand types, and the
 * result is null when either operand is null.
 */
package DraraLix;

import java.math.BigDecimal;

public class ModFunction extends BaseFunction {
    public ModFunction() {
        super("MOD", -99, 2, 2);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] params) throws Exception {
        this.checkArgumentCount(params);
        Object left = params[0];
        Object right = params[1];
        if (!this.isNullValue(left) && !this.isNullValue(right)) {
            // Type precedence is BigDecimal, then Double, then Float, then Long, else int; for
            // example, a Long 7 and an Integer 3 give the long 1.
            if (!(left instanceof BigDecimal) && !(right instanceof BigDecimal)) {
                if (!(left instanceof Double) && !(right instanceof Double)) {
                    if (!(left instanceof Float) && !(right instanceof Float)) {
                        // Java's remainder takes the dividend's sign, so -7 and 3 give -1. A zero
                        // divisor throws ArithmeticException in the int and long branches and
                        // gives NaN in the float and double branches.
                        return !(left instanceof Long) && !(right instanceof Long) ? (Object) (converter.asInt(left, 0) % converter.asInt(right, 0)) : converter.asLong(left, 0L) % converter.asLong(right, 0L);
                    } else {
                        return converter.asFloat(left, 0.0F) % converter.asFloat(right, 0.0F);
                    }
                } else {
                    return converter.asDouble(left, 0.0D) % converter.asDouble(right, 0.0D);
                }
            } else {
                // BigDecimal.remainder throws ArithmeticException for a zero divisor.
                return converter.asDecimal(left, new BigDecimal(0)).remainder(converter.asDecimal(right, new BigDecimal(0)));
            }
        } else {
            return null;
        }
    }
}
