/*
 * Plans a UNION node as a single placeholder select expression bound to the first partition, then
 * expands that placeholder into plan entries. Each side's select list is only checked for equal
 * length, not planned here. Order, limit and offset come from the union node, grouping is absent,
 * and partitions are neither collected, prepared nor remapped.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.Iterator;

public class UnionSelectHandler extends QueryPlanHandler
{
	/**
	 * getSelectExpressions may create an unbound placeholder first; buildExpressions then replaces
	 * it with one bound to the first partition.
	 */
	private Expression unionResult;

	UnionSelectHandler(MapConfig config, ExecutionContext executionContext, QueryNode node, HandlerFactory<MapConfig> chainFactory)
	{
		super(config, executionContext, node, chainFactory);
	}

	@Override
	protected void buildExpressions(ItemList<Expression> resultExpressions, ArrayList<Partition> partitions) throws Exception
	{
		UnionNode node = (UnionNode) this.getNode();
		ItemList<Expression> leftSelect = node.getLeft().getSelectList();
		ItemList<Expression> rightSelect = node.getRight().getSelectList();
		
		// Skipped when either side has no select list; otherwise unequal counts fail with code
		// 393217.
		if (leftSelect != null && rightSelect != null && leftSelect.size() != rightSelect.size())
		{
			throw ExceptionUtil.create(new ErrorEntry(393217, "Queries combined using a UNION operator must have an equal number of expressions in their target lists"));
		}

		// Requires at least one partition in the list.
		Partition partition = partitions.get(0);
		this.unionResult = new PlaceholderExpression(partition);

		Iterator<PlanEntry> e = this.expand(new PlanStep(0, this.unionResult.getAlias(), partition), null, null, false, partitions).iterator();

		while (e.hasNext())
			this.addEntry(e.next(), partitions);
	}

	@Override
	protected Partition resolvePartition(QueryNode queryNode)
	{
		// When the base lookup finds nothing, the source of the union's right-hand side is used.
		Partition partition = super.resolvePartition(queryNode);

		if (partition == null)
		{
			UnionNode node = (UnionNode) queryNode;
			partition = node.getRight().getSource();
		}

		return partition;
	}

	@Override
	protected ItemList<GroupItem> getGroupItems(QueryNode queryNode) throws Exception
	{
		return null;
	}

	@Override
	protected ItemList<OrderItem> getOrderItems(QueryNode queryNode) throws Exception
	{
		UnionNode node = (UnionNode) queryNode;
		return node.getOrderBy();
	}

	@Override
	protected void collectPartitions(QueryNode queryNode, ArrayList<Partition> partitions) throws Exception
	{ }

	@Override
	protected ItemList<Expression> getSelectExpressions(QueryNode queryNode) throws Exception
	{
		ItemList<Expression> result = new ItemList<>();

		// create dummy expressions the first time only
		if (this.unionResult == null)
			this.unionResult = new PlaceholderExpression();

		result.add(this.unionResult);

		return result;
	}

	@Override
	protected Partition mapPartition(QueryNode queryNode, Partition partition)
	{
		return partition;
	}

	@Override
	protected void preparePartitions(ArrayList<Partition> partitions)
	{ }

	@Override
	protected void applyPaging(QueryNode queryNode, Statement result) throws Exception
	{
		UnionNode node = (UnionNode) queryNode;
		result.setLimit(node.getLimit());
		result.setOffset(node.getOffset());
	}
}
