package DraraLix;

/**
 * Base of the rewriters of a SELECT's expressions: rewrite runs rewriteSelect over the select list
 * (position COLUMNS) and rewriteExpression over the condition (position WHERE), and gives a new
 * query when anything changed. By default a select column stays as it is and a condition is
 * rebuilt from its rewritten parts (AND/OR, NOT, comparisons); other nodes stay as they are.
 */
public class ExpressionTreeRewriter {
    /** The clause being rewritten. */
    protected ClausePosition position;
    /** The table of the query being rewritten. */
    protected TableNode source;

    public SelectQuery rewrite(SelectQuery query) throws Exception {
        // source and position are set before the hooks run, so a subclass can tell which query and
        // clause it is in.
        source = query.getTable();
        position = ClausePosition.COLUMNS;
        boolean changed = false;
        NodeList<SelectColumn> columns = new NodeList<SelectColumn>();
        for (SelectColumn column : query.getColumns()) {
            columns.add(rewriteSelect(column));
            // A change is detected by identity: a hook that returns an equal but new object still
            // counts as changed.
            changed |= columns.get(columns.size() - 1) != column;
        }
        position = ClausePosition.WHERE;
        Expression condition = query.getCondition() == null ? null : rewriteExpression(query.getCondition());
        // When nothing changed, the same query instance is returned.
        if (!changed && condition == query.getCondition())
            return query;
        SelectQuery result = new SelectQuery(query.getTable(), columns, condition, query.getOrderBy(), query.getLimit(), query.getOffset());
        // The new query keeps the SQL text and parameter values of the one it replaces.
        result.sql = query.sql;
        result.parameters.addAll(query.parameters);
        result.bindParameters(query.getParameters());
        return result;
    }

    protected Expression rewriteExpression(Expression value) throws Exception {
        if (value instanceof BinaryExpr) {
            BinaryExpr b = (BinaryExpr) value;
            Expression left = rewriteExpression(b.getLeft());
            Expression right = rewriteExpression(b.getRight());
            // A node is rebuilt only when a child changed, so unchanged subtrees are shared with
            // the input.
            return left == b.getLeft() && right == b.getRight() ? value : new BinaryExpr(left, b.getOperator(), right);
        }
        if (value instanceof UnaryExpr) {
            Expression operand = rewriteExpression(((UnaryExpr) value).getOperand());
            return operand == ((UnaryExpr) value).getOperand() ? value : new UnaryExpr(operand);
        }
        if (value instanceof CompareExpr) {
            CompareExpr c = (CompareExpr) value;
            Expression left = rewriteExpression(c.getLeft());
            // A comparison may have no right side; null stays null.
            Expression right = c.getRight() == null ? null : rewriteExpression(c.getRight());
            return left == c.getLeft() && right == c.getRight() ? value : new CompareExpr(left, c.getOperator(), right);
        }
        return value;
    }

    protected SelectColumn rewriteSelect(SelectColumn select) throws Exception {
        return select;
    }
}
