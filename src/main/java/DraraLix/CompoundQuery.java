package DraraLix;

/**
 * Two queries combined by UNION [ALL], with the ORDER BY, LIMIT and OFFSET that apply to the
 * combined rows. Its columns are those of the left query.
 */
public class CompoundQuery extends QueryExpression {
    private final QueryExpression left;
    private final QueryExpression right;
    private final boolean all;
    private final NodeList<OrderByItem> orderBy;
    private final Expression limit;
    private final Expression offset;

    public CompoundQuery(QueryExpression left, QueryExpression right, boolean all, NodeList<OrderByItem> orderBy,
            Expression limit, Expression offset) {
        super(null, left.getColumns(), null);
        this.left = left;
        this.right = right;
        this.all = all;
        this.orderBy = orderBy;
        this.limit = limit;
        this.offset = offset;
    }

    public QueryExpression getLeft() {
        return left;
    }

    public QueryExpression getRight() {
        return right;
    }

    /** True for UNION ALL, which keeps duplicate rows. */
    public boolean isAll() {
        return all;
    }

    public NodeList<OrderByItem> getOrderBy() {
        return orderBy;
    }

    /** The LIMIT value, or null. */
    public Expression getLimit() {
        return limit;
    }

    /** The OFFSET value, or null. */
    public Expression getOffset() {
        return offset;
    }
}
