package DraraLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * UNION [ALL] of two plan nodes, with the ORDER BY, LIMIT and OFFSET of the combined rows. It reads
 * the left node's rows followed by the right node's, without duplicates unless ALL, under the left
 * node's columns, and selects what the left node selects.
 */
public class UnionNode extends QueryNode {
    private final QueryNode left;
    private final QueryNode right;
    private final ItemList<OrderItem> orderBy;
    private final Expression limit;
    private final Expression offset;

    public UnionNode(QueryNode left, QueryNode right, boolean all, ItemList<OrderItem> orderBy, Expression limit,
            Expression offset) {
        // The combined rows are computed here, from the partitions the two nodes hold when the
        // union is made.
        super(combine(left.getSource(), right.getSource(), all), left.getSelectList());
        this.left = left;
        this.right = right;
        this.orderBy = orderBy;
        this.limit = limit;
        this.offset = offset;
    }

    private static Partition combine(Partition left, Partition right, boolean all) {
        // If either side has no partition yet, the union gets none either.
        if (left == null || right == null)
            return null;
        List<Object[]> rows = new ArrayList<Object[]>(left.getRows());
        rows.addAll(right.getRows());
        if (!all) {
            Set<List<Object>> seen = new HashSet<List<Object>>();
            // Arrays.asList compares rows by content, which a raw Object[] in a set would not; the
            // first of equal rows is kept, so left rows come first.
            rows.removeIf(row -> !seen.add(Arrays.asList(row)));
        }
        // The columns come from the left node; the right node's column names are not used.
        return new Partition(left.getColumns(), rows);
    }

    public QueryNode getLeft() {
        return left;
    }

    public QueryNode getRight() {
        return right;
    }

    public ItemList<OrderItem> getOrderBy() {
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
