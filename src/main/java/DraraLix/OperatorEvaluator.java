package DraraLix;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Applies a binary operator to two typed values. A NULL operand gives NULL. || joins the text of
 * both sides and & ands them as whole numbers. Arithmetic works in the wider of the two number
 * types (INTEGER, LONG, DOUBLE, DECIMAL; text and other values count as DECIMAL): whole numbers
 * divide without a fraction and give LONG only when the result does not fit an int. A zero
 * divisor is an error.
 */
public class OperatorEvaluator {

    public static TypedValue evaluate(OperatorType op, TypedValue left, TypedValue right) throws ConnectorException {
        // This check comes first, so NULL wins even for || and &.
        if (left.getValueType() == ValueType.NULL || right.getValueType() == ValueType.NULL)
            return new TypedValue(ValueType.NULL, null);
        if (op == OperatorType.CONCAT)
            return new TypedValue(ValueType.STRING, ValueConverter.asString(left.getValue(), "") + ValueConverter.asString(right.getValue(), ""));
        if (op == OperatorType.BitwiseAND)
            return whole(wholeNumber(left) & wholeNumber(right), false);

        // A tie keeps the left type, and the wider type always wins. For example, INTEGER + DOUBLE
        // is computed as DOUBLE.
        ValueType type = rank(left.getValueType()) >= rank(right.getValueType()) ? left.getValueType() : right.getValueType();
        // Rank 3 covers DECIMAL, text and every other type, so a value that does not parse as a
        // number throws here.
        if (rank(type) == 3) {
            BigDecimal x = decimal(left), y = decimal(right);
            // signum treats 0.00 as zero too; the check runs before any operator.
            if ((op == OperatorType.DIVIDE || op == OperatorType.MODULUS) && y.signum() == 0) throw divisionByZero();
            switch (op) {
                case PLUS: return new TypedValue(ValueType.DECIMAL, x.add(y));
                case MINUS: return new TypedValue(ValueType.DECIMAL, x.subtract(y));
                case MULTIPLY: return new TypedValue(ValueType.DECIMAL, x.multiply(y));
                // DECIMAL64 rounds to 16 significant digits, so 1 / 3 gives 0.3333333333333333.
                // Without a MathContext, a quotient that never ends would throw.
                case DIVIDE: return new TypedValue(ValueType.DECIMAL, x.divide(y, MathContext.DECIMAL64));
                default: return new TypedValue(ValueType.DECIMAL, x.remainder(y));
            }
        }
        if (type == ValueType.DOUBLE) {
            // Reaching here means both types are INTEGER, LONG or DOUBLE, whose values are
            // Numbers.
            double x = ((Number) left.getValue()).doubleValue(), y = ((Number) right.getValue()).doubleValue();
            // Without this check, double division would give Infinity or NaN instead of the error.
            if ((op == OperatorType.DIVIDE || op == OperatorType.MODULUS) && y == 0) throw divisionByZero();
            switch (op) {
                case PLUS: return new TypedValue(ValueType.DOUBLE, x + y);
                case MINUS: return new TypedValue(ValueType.DOUBLE, x - y);
                case MULTIPLY: return new TypedValue(ValueType.DOUBLE, x * y);
                case DIVIDE: return new TypedValue(ValueType.DOUBLE, x / y);
                default: return new TypedValue(ValueType.DOUBLE, x % y);
            }
        }
        // INTEGER operands are also computed in long, so 2147483647 + 1 gives LONG 2147483648
        // rather than wrapping.
        long x = ((Number) left.getValue()).longValue(), y = ((Number) right.getValue()).longValue();
        if ((op == OperatorType.DIVIDE || op == OperatorType.MODULUS) && y == 0) throw divisionByZero();
        // A LONG operand always gives a LONG result, however small.
        boolean isLong = type == ValueType.LONG;
        switch (op) {
            case PLUS: return whole(x + y, isLong);
            case MINUS: return whole(x - y, isLong);
            case MULTIPLY: return whole(x * y, isLong);
            // Long division drops the fraction toward zero: 7 / 2 is 3 and -7 / 2 is -3.
            case DIVIDE: return whole(x / y, isLong);
            default: return whole(x % y, isLong);
        }
    }

    /** 0 INTEGER, 1 LONG, 2 DOUBLE, 3 DECIMAL and every other type. */
    private static int rank(ValueType type) {
        switch (type) {
            case INTEGER: return 0;
            case LONG: return 1;
            case DOUBLE: return 2;
            default: return 3;
        }
    }

    private static TypedValue whole(long value, boolean isLong) {
        // The value becomes INTEGER only when casting it to int loses nothing.
        return !isLong && value == (int) value ? new TypedValue(ValueType.INTEGER, (int) value) : new TypedValue(ValueType.LONG, value);
    }

    private static long wholeNumber(TypedValue value) throws ConnectorException {
        return decimal(value).longValue();
    }

    private static BigDecimal decimal(TypedValue value) throws ConnectorException {
        // A null result means the value is not a number, and the error names the value.
        BigDecimal number = ValueConverter.asDecimal(value.getValue(), null);
        if (number == null)
            throw ErrorFactory.create("Function", ErrorFactory.format("The value '{0}' is not a number.", value.getValue()));
        return number;
    }

    private static ConnectorException divisionByZero() {
        return ErrorFactory.create("Function", ErrorFactory.text("Division by zero."));
    }
}
