package DraraLix;

/**
 * Replaces the function calls it accepts in the SQL syntax tree by other expressions.
 */
public interface FunctionRewriter {
    SqlExpression transform(SqlNode node) throws Exception;

    /**
     * True when transform can replace this node.
     */
    boolean accepts(SqlNode node);
}
