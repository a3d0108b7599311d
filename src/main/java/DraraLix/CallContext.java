package DraraLix;

/**
 * How a function call is evaluated. The functions ExpressionEvaluator registers are scalar and
 * give the same value for the same arguments (the aggregates COUNT and VAR are not among them).
 */
class CallContext {

    /**
     * Always false: no registered function aggregates rows or varies between calls.
     */
    boolean isAggregate() {
        return false;
    }

    boolean isVolatile() {
        return false;
    }
}
