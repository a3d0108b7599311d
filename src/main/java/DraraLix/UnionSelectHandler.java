package DraraLix;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Plans a UNION as a single placeholder select expression over the first partition, with ORDER BY,
 * LIMIT and OFFSET taken from the union node and no grouping.
 */
public class UnionSelectHandler extends QueryPlanHandler
{
	private Expression unionResult;

	UnionSelectHandler(MapConfig config, ExecutionContext executionContext, QueryNode queryInfo, HandlerFactory<MapConfig> chainFactory)
	{
		super(config, executionContext, queryInfo, chainFactory);
	}

	@Override
	protected void buildExpressions(ItemList<Expression> resultExpressions, ArrayList<Partition> partitions) throws Exception
	{
		UnionNode node = (UnionNode) this.getNode();
		ItemList selectExpr1 = node.getLeft().getSelectList();
		ItemList selectExpr2 = node.getRight().getSelectList();
		
		// The column-count check runs only when both sides have a select list; a missing list on
		// either side skips it.
		if (selectExpr1 != null && selectExpr2 != null && selectExpr1.size() != selectExpr2.size())
		{
			ErrorEntry errorDetails = new ErrorEntry(393217, "Queries combined using a UNION operator must have an equal number of expressions in their target lists");
			throw ExceptionUtil.create(errorDetails);
		}

		// Assumes at least one partition; an empty list throws IndexOutOfBoundsException.
		Partition partition = partitions.get(0);
		Expression expression = new PlaceholderExpression(partition);
		// Replaces any placeholder created earlier by getSelectExpressions with one bound to the
		// partition.
		this.unionResult = expression;

		Iterator e = this.expand(new PlanStep(0, this.unionResult.getAlias(), partition), null, null, false, partitions).iterator();

		while (e.hasNext())
			this.addEntry((PlanEntry) e.next(), partitions);
	}

	@Override
	protected Partition resolvePartition(QueryNode expression)
	{
		Partition partition = super.resolvePartition(expression);

		if (partition == null)
		{
			UnionNode node = (UnionNode) expression;
			// When the base class finds no partition, the right branch's source is used.
			partition = node.getRight().getSource();
		}

		return partition;
	}

	@Override
	protected ItemList<GroupItem> getGroupItems(QueryNode expression) throws Exception
	{
		return null;
	}

	@Override
	protected ItemList<OrderItem> getOrderItems(QueryNode expression) throws Exception
	{
		UnionNode node = (UnionNode) expression;
		return node.getOrderBy();
	}

	@Override
	protected void collectPartitions(QueryNode expression, ArrayList<Partition> partitions) throws Exception
	{ }

	@Override
	protected ItemList<Expression> getSelectExpressions(QueryNode expression) throws Exception
	{
		ItemList<Expression> result = new ItemList<>();

		// create dummy expressions the first time only
		if (this.unionResult == null)
			this.unionResult = new PlaceholderExpression();

		result.add(this.unionResult);

		return result;
	}

	@Override
	protected Partition mapPartition(QueryNode expression, Partition partition)
	{
		return partition;
	}

	@Override
	protected void preparePartitions(ArrayList<Partition> partitions)
	{ }

	@Override
	protected void applyPaging(QueryNode innerExpression, Statement result) throws Exception
	{
		UnionNode node = (UnionNode) innerExpression;
		result.setLimit(node.getLimit());
		result.setOffset(node.getOffset());
	}
}
