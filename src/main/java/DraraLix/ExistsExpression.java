package DraraLix;

/**
 * EXISTS (subquery): true when the subquery gives a row.
 */
class ExistsExpression extends Expression {
    private final SelectQuery subquery;

    ExistsExpression(SelectQuery subquery) {
        // ExpressionEvaluator has no case for this node, so evaluating it fails with "cannot be
        // evaluated here".
        this.subquery = subquery;
    }

    SelectQuery getSubquery() {
        return subquery;
    }
}
