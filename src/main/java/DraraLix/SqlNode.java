package DraraLix;

/**
 * A node of the SQL syntax tree that function rewriters (FunctionRewriter) work on, known by its
 * name.
 */
public abstract class SqlNode {
    /**
     * The name rewriters match on; for a function call, its function name.
     */
    public abstract String getName();
}
