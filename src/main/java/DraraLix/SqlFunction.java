package DraraLix;

/**
 * A built-in scalar SQL function: its name, result type, argument count bounds and evaluation.
 */
public interface SqlFunction {
    String getName();

    /** The java.sql.Types code of the result for these arguments. */
    int getReturnType(Object[] args);

    /** The most arguments taken, or -1 for no bound. */
    int getMaxArgs();

    /** The fewest arguments taken, or -1 for no bound. */
    int getMinArgs();

    /**
     * args hold the argument values; getMinArgs and getMaxArgs bound how many there may be.
     */
    Object evaluate(EvaluationContext context, Object[] args) throws Exception;

    /**
     * True when equal arguments always give an equal result.
     */
    boolean isDeterministic();

    boolean isAggregate();

    boolean isWindow();
}
