package DraraLix;

import java.util.List;

/**
 * Walks a SELECT for the queries nested in its sources (the derived tables of its source and of
 * the sources joined to it) and hands each to the parent visitor under the same scope, a SELECT
 * with a remediator of its own.
 */
public class SelectVisitor extends StatementVisitor {
    private final DefaultScope scope;
    private final Remediator remediator;

    public SelectVisitor(StatementVisitor parent, List<Exception> errors, DefaultScope scope, Remediator remediator) {
        super(parent, errors);
        this.scope = scope;
        this.remediator = remediator;
    }

    public void visit(SqlStatement node) throws Exception {
        // Runs with the scope and remediator given at construction.
        visit(node, scope, remediator);
    }

    @Override
    public void visit(SqlStatement node, DefaultScope scope, Remediator remediator) throws Exception {
        // Follows the join chain from the first source and stops at the first source with no join.
        // Only derived tables (getQuery not null) are visited.
        for (TableSource source = node.getSource(); source != null; source = source.getJoin() == null ? null : source.getJoin().getSource()) {
            QueryExpression query = source.getQuery();
            if (query != null)
                parent.visit(query, scope, query instanceof SelectQuery ? Remediator.forQuery((SelectQuery) query) : remediator);
        }
    }
}
