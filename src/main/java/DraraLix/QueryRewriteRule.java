package DraraLix;

import java.util.List;

/**
 * A rule that rewrites nodes of a query: apply runs visitNode on each node shouldVisit accepts.
 * errors collects what the rule reports without stopping.
 */
public abstract class QueryRewriteRule {
    protected final RewriteRuleType type;
    protected final VirtualTableHelper virtualTableHelper;
    /**
     * The list is kept as given, not copied, so what a rule adds is visible to whoever passed the
     * list in.
     */
    protected final List<Exception> errors;

    protected QueryRewriteRule(RewriteRuleType type, VirtualTableHelper virtualTableHelper, List<Exception> errors) {
        this.type = type;
        this.virtualTableHelper = virtualTableHelper;
        this.errors = errors;
    }

    public void apply(QueryNode node, RewriteContext context) {
        // visitNode only runs for nodes that shouldVisit accepts. A direct call to visitNode skips
        // that check.
        if (shouldVisit(node)) {
            visitNode(node, context);
        }
    }

    public abstract void visitNode(QueryNode node, RewriteContext context);

    protected abstract boolean shouldVisit(QueryNode node);

    /** True for a table node. */
    protected boolean isTableNode(QueryNode node) {
        return node instanceof TableNode;
    }
}
