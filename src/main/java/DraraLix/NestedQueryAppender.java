package DraraLix;

import java.util.List;

/**
 * Stand-in: appends the table name of a nested query for AppendNestedQueryVisitor. What it writes
 * into the query cannot be worked out here (the parser reads no nested queries),
 * so append leaves the node as it is. The constructor takes the parent visitor and the error list
 * as the statement visitors do.
 */
public class NestedQueryAppender {
    /**
     * Neither argument is kept.
     */
    public NestedQueryAppender(StatementVisitor parent, List<Exception> errors) {
    }

    /**
     * Changes nothing: the node, the helper and the context are left exactly as passed.
     */
    public void append(QueryNode node, VirtualTableHelper virtualTableHelper, RewriteContext context) {
    }
}
