/*
 * Walks SQL statements and fills in missing catalog and schema names on table sources from the
 * current scope, rebuilding sources and joins that change. A compound query is walked on both
 * sides. A select is first handed to a SelectVisitor, and then its FROM source and each joined
 * source are resolved. Insert, update and delete statements resolve their target and then visit
 * their nested query. resolveSource handles a subquery by visiting it as a fresh select, so the
 * same rules apply inside it.
 */
package DraraLix;

import java.util.List;

public class ExpressionRewriter extends StatementVisitor {
    public ExpressionRewriter(StatementVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(SqlStatement node, DefaultScope context, Remediator remediator) throws Exception {
        if (node instanceof QueryExpression) {
            if (node instanceof CompoundQuery) {
                CompoundQuery query = (CompoundQuery)node;
                // The left side is rewritten before the right side.
                this.visit(query.getLeft(), context, remediator);
                this.visit(query.getRight(), context, remediator);
                return;
            }

            SelectQuery select = (SelectQuery)node;
            (new SelectVisitor(this, this.errors, context, remediator)).visit(node);
            if (context == null) {
                return;
            }

            TableSource source = select.getSource();
            if (source == null) {
                return;
            }

            // A source already marked resolved is left as it is.
            if (source.isResolved()) {
                return;
            }

            TableSource result = this.resolveSource(source, context);

            // each joined source carries the join that follows it
            TableSource newSource;
            for(Join join = result.getJoin(); join != null; join = newSource.getJoin()) {
                newSource = this.resolveSource(join.getSource(), context);
                // An unchanged source keeps the chain as it is; otherwise replaceJoin returns a
                // new chain holding a new Join with the same type, condition, using list and hint.
                if (newSource != join.getSource()) {
                    result = JoinRewriter.replaceJoin(result, join, new Join(join.getJoinType(), newSource, join.getCondition(), join.getUsing(), join.getHint()));
                }
            }

            // The source is written back even when nothing in the chain changed.
            select.setSource(result);
        } else if (node instanceof InsertStatement || node instanceof UpdateStatement || node instanceof DeleteStatement) {
            // As for a select, with no scope the target is not qualified.
            if (context != null) {
                node.setSource(this.resolveSource(node.getSource(), context));
            }
            QueryExpression child;
            if (node instanceof InsertStatement) {
                child = ((InsertStatement)node).getQuery();
            } else if (node instanceof UpdateStatement) {
                child = ((UpdateStatement)node).getQuery();
            } else {
                child = ((DeleteStatement)node).getQuery();
            }

            // A statement without a nested query stops after its target.
            if (child != null) {
                this.visit(child, context, remediator);
            }
        }

    }

    private TableSource resolveSource(TableSource source, DefaultScope context) throws Exception {
        if (source.isSubquery()) {
            // The inner source is wrapped in a throwaway select with an empty column list and its
            // own Remediator so the full visit can rewrite it.
            SelectQuery query = new SelectQuery(null);
            query.setSource(source.getInnerSource());
            query.setColumns(new NodeList<SelectColumn>());
            Remediator nextMediator = Remediator.forQuery(query);
            this.visit(query, context, nextMediator);
            // If the visit left the inner source unchanged (same object), the original source is
            // returned; otherwise it is rebuilt with the same name, alias and join, no catalog or
            // schema, and no query or function.
            if (source.getInnerSource() != query.getSource()) {
                source = TableSource.builder(null, null, source.getName()).alias(source.getAlias()).join(source.getJoin()).innerSource(query.getSource()).query(null).function(null).build();
            }

            return source;
        } else if (!source.isFunction() && (source.getCatalog() == null || source.getSchema() == null)) {
            String catalog = source.getCatalog();
            String schema = source.getSchema();
            if (catalog == null) {
                catalog = context.getCatalog();
            }

            if (schema == null) {
                schema = context.getSchema();
            }

            return TableSource.builder(catalog, schema, source.getName()).alias(source.getAlias()).join(source.getJoin()).build();
        } else {
            return source;
        }
    }
}
