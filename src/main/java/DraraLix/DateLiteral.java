package DraraLix;

/**
 * A date literal L_&lt;NAME&gt; or L_&lt;NAME&gt;(n) in a query: the range of date-times it stands
 * for, from getStart (included) to getEnd (excluded), both at midnight and passed through the
 * connection's date converter. The N forms read the count set from the literal's argument.
 */
abstract class DateLiteral {
    protected ConfigContext context;
    /**
     * Set by setCount from the literal's argument. Only the N forms read it, and it stays 0 for
     * the others.
     */
    protected int count;

    /**
     * The context is kept so that getStart and getEnd can pass their values through the
     * connection's date converter.
     */
    public DateLiteral(ConfigContext context) {
        this.context = context;
    }

    /** The literal's name without the L_ prefix, for example "TODAY". */
    public abstract String getName();

    public abstract LiteralValue getStart();

    public abstract LiteralValue getEnd();

    public void setCount(int count) {
        this.count = count;
    }
}
