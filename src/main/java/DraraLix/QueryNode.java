package DraraLix;

/**
 * A node of a query plan: the partition whose rows it reads and the expressions it selects.
 */
public class QueryNode {
    private final Partition source;
    private final ItemList<Expression> selectList;

    /**
     * Both values are kept as given, and either may be null; the getters return them unchanged.
     */
    public QueryNode(Partition source, ItemList<Expression> selectList) {
        this.source = source;
        this.selectList = selectList;
    }

    /** The rows the node reads, or null when it reads none of its own. */
    public Partition getSource() {
        return source;
    }

    /** The expressions the node selects, or null when they are not known. */
    public ItemList<Expression> getSelectList() {
        return selectList;
    }
}
