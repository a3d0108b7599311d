/*
 * Rewrite rule that runs a NestedQueryAppender on table nodes. shouldVisit decides which nodes
 * qualify, and visitNode does the append.
 */
package DraraLix;

import java.util.List;

final class AppendNestedQueryVisitor extends QueryRewriteRule
{
    public AppendNestedQueryVisitor(VirtualTableHelper virtualTableHelper, List<Exception> exceptions)
    {
        super(RewriteRuleType.AppendNestedQueryTableName, virtualTableHelper, exceptions);
    }

    @Override
    public void visitNode(QueryNode node, RewriteContext context)
    {
        // A fresh appender is built for each node and shares this rule's errors list, so its
        // failures collect with the others.
        new NestedQueryAppender(null, errors).append(node, virtualTableHelper, context);
    }

    @Override
    protected boolean shouldVisit(QueryNode node)
    {
        // A node that is not a table node never qualifies.
        if (!isTableNode(node))
        {
            return false;
        }

        TableNode tableNode = (TableNode) node;

        // avoid nested table with only one element.
        if (tableNode instanceof NestedTableNode &&
            tableNode.getName().isEmpty() &&
            ((NestedTableNode) tableNode).getTables().size() == 1)
        {
            return false;
        }

        return true;
    }
}
