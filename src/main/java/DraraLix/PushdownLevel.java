package DraraLix;

/**
 * How much of a query's filter the service takes: all of it, part of it (the engine evaluates the
 * filter again), or none.
 */
public enum PushdownLevel {
    /**
     * With Partial, the engine filters again the rows the service returns.
     */
    Full, Partial, None
}
