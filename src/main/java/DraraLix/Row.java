package DraraLix;

/**
 * One row of a result as query rewriters (QueryRewriter) and statement handlers
 * (StatementHandler) pass rows to each other.
 */
public interface Row {
}
