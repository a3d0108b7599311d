package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans and runs one node of a query plan. The plan is a template whose steps are hooks: the
 * partitions the node reads (resolvePartition, mapPartition, collectPartitions,
 * preparePartitions), its result entries (getSelectExpressions, then buildExpressions with expand
 * and addEntry), its grouping and order (getGroupItems, getOrderItems) and its paging
 * (applyPaging). UnionSelectHandler plans a UNION; executeUnion runs one for a CompoundQuery.
 */
public abstract class QueryPlanHandler {
    private final MapConfig config;
    private final ExecutionContext executionContext;
    private final QueryNode node;
    /** Makes the handlers of other nodes of the plan. */
    private final HandlerFactory<MapConfig> chainFactory;
    private final List<PlanEntry> entries = new ArrayList<PlanEntry>();

    protected QueryPlanHandler(MapConfig config, ExecutionContext executionContext, QueryNode node,
            HandlerFactory<MapConfig> chainFactory) {
        this.config = config;
        this.executionContext = executionContext;
        this.node = node;
        this.chainFactory = chainFactory;
    }

    /**
     * Runs a UNION: each side through the pipeline (a side that is itself a UNION comes back here),
     * then the combined rows through a UnionSelectHandler, which checks that both sides have as
     * many columns and applies the ORDER BY, LIMIT and OFFSET.
     */
    static QueryResult executeUnion(Pipeline pipeline, CompoundQuery query, QueryOptions options, int flags,
            ExecutionContext context) throws Exception {
        // ORDER BY items are copied over with their directions unchanged.
        ItemList<OrderItem> orderBy = new ItemList<OrderItem>();
        for (OrderByItem item : query.getOrderBy())
            orderBy.add(new OrderItem(item.expression, item.getDirection()));
        // Each side runs to completion before the union is planned, the left side first.
        UnionNode node = new UnionNode(side(pipeline, query.getLeft(), options, flags),
                side(pipeline, query.getRight(), options, flags), query.isAll(), orderBy, query.getLimit(), query.getOffset());
        HandlerFactory<MapConfig> factory = new HandlerFactory<MapConfig>() {
            @Override
            public QueryPlanHandler create(MapConfig config, ExecutionContext context, QueryNode node) {
                // The factory hands itself on as the chain factory, so other handlers in this plan
                // are UnionSelectHandlers too.
                return new UnionSelectHandler(config, context, node, this);
            }
        };
        // -1 stands for "no affected count", since a UNION only reads rows.
        return new QueryResult(factory.create(new MapConfig(16), context, node).execute(), -1);
    }

    /** A side of a UNION: its rows, and its result columns as the expressions it selects. */
    private static QueryNode side(Pipeline pipeline, QueryExpression query, QueryOptions options, int flags) throws Exception {
        Partition rows = Partition.of(pipeline.executeQuery(query, options, flags).getResultSet());
        ItemList<Expression> select = new ItemList<Expression>();
        for (ColumnInfo column : rows.getColumns())
            select.add(new FieldRef(column.getName()));
        return new QueryNode(rows, select);
    }

    protected QueryNode getNode() {
        return node;
    }

    /** Plans the node and runs the plan. */
    public ResultSet execute() throws Exception {
        ArrayList<Partition> partitions = new ArrayList<Partition>();
        Partition partition = resolvePartition(node);
        // The node's own partition is added first, so it becomes partitions.get(0) and the
        // statement's main partition.
        if (partition != null)
            partitions.add(mapPartition(node, partition));
        collectPartitions(node, partitions);
        // Preparation sees the partitions known at this point. addEntry may still add more while
        // expressions are built.
        preparePartitions(partitions);
        buildExpressions(getSelectExpressions(node), partitions);
        Statement statement = new Statement(entries, partitions.isEmpty() ? null : partitions.get(0),
                getGroupItems(node), getOrderItems(node));
        // Paging is applied after grouping and order are set on the statement.
        applyPaging(node, statement);
        return statement.execute();
    }

    /** The partition the node reads: its source, or null. */
    protected Partition resolvePartition(QueryNode node) {
        return node.getSource();
    }

    /**
     * The entries a step stands for: the columns of its partition (of every partition when the step
     * has none) whose table and name match table and column, null matching any, with or without
     * case. A single entry takes the step's alias as its name when the step has one.
     */
    protected List<PlanEntry> expand(PlanStep step, String table, String column, boolean caseSensitive,
            ArrayList<Partition> partitions) {
        List<PlanEntry> result = new ArrayList<PlanEntry>();
        for (Partition partition : partitions) {
            // Partitions are compared by identity, not by contents.
            if (step.getPartition() != null && partition != step.getPartition())
                continue;
            ColumnInfo[] columns = partition.getColumns();
            for (int i = 0; i < columns.length; i++)
                if (matches(table, columns[i].getTableName(), caseSensitive) && matches(column, columns[i].getName(), caseSensitive))
                    result.add(new PlanEntry(columns[i].getName(), partition, i));
        }
        // The alias renames only a single match. A match of several columns, as for t.*, keeps the
        // column names.
        if (result.size() == 1 && step.getAlias() != null)
            result.set(0, new PlanEntry(step.getAlias(), result.get(0).getPartition(), result.get(0).getColumn()));
        return result;
    }

    private static boolean matches(String wanted, String name, boolean caseSensitive) {
        return wanted == null || (caseSensitive ? wanted.equals(name) : wanted.equalsIgnoreCase(name));
    }

    /** Adds a result entry; its partition joins the plan's partitions when it is not one of them. */
    protected void addEntry(PlanEntry entry, ArrayList<Partition> partitions) {
        // contains uses equals, so a partition is added at most once.
        if (!partitions.contains(entry.getPartition()))
            partitions.add(entry.getPartition());
        entries.add(entry);
    }

    /** Makes the result entries from the select expressions over the partitions. */
    protected abstract void buildExpressions(ItemList<Expression> resultExpressions, ArrayList<Partition> partitions) throws Exception;

    protected abstract ItemList<GroupItem> getGroupItems(QueryNode node) throws Exception;

    protected abstract ItemList<OrderItem> getOrderItems(QueryNode node) throws Exception;

    /** Adds the partitions the node reads besides its own (joined ones). */
    protected abstract void collectPartitions(QueryNode node, ArrayList<Partition> partitions) throws Exception;

    protected abstract ItemList<Expression> getSelectExpressions(QueryNode node) throws Exception;

    /** The partition as the plan reads it. */
    protected abstract Partition mapPartition(QueryNode node, Partition partition);

    /** Readies the partitions once they are all known. */
    protected abstract void preparePartitions(ArrayList<Partition> partitions);

    protected abstract void applyPaging(QueryNode node, Statement result) throws Exception;
}
