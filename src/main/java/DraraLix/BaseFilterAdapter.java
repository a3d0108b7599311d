package DraraLix;

import java.util.Hashtable;

/**
 * The engine's pushdown adapter for a SELECT on one table. analyze makes the service request for
 * the query (createRequest; kept as serviceRequest) and asks, through hooks a subclass may
 * override, which parts of the query the service takes: each IN over a value list on a column,
 * offered as an IN call (getEvaluationFactor: taken in batches, or not at all; null leaves it to
 * the request), the WHERE condition (canPushdown: Full when the service takes all of it, else
 * Partial, the engine evaluating it again), the ORDER BY items (the request's acceptNode; those it
 * does not take are left in its unsupported list) and the LIMIT (supportsLimit, given as a
 * LiteralValue).
 * Errors met on the way are kept in lastError.
 */
public abstract class BaseFilterAdapter {
    protected ConnectionInfo connection;
    protected QueryContext statementContext;
    protected TableDefinition schema;
    protected QueryVisitor serviceRequest;
    protected Exception lastError;
    private ExecutionContext context;
    private PushdownResult result;
    private Hashtable<Object, Object> evaluationFactors;

    public PushdownResult analyze(ExecutionContext context) {
        this.context = context;
        this.connection = context.getConnection();
        this.statementContext = context.getContext();
        this.schema = context.getSchema();
        this.serviceRequest = createRequest(statementContext.getQuery(), schema);
        // The statement's query must be a SelectQuery; any other query makes this cast throw
        // ClassCastException.
        return analyzeFilter(new FilterExpression((SelectQuery) statementContext.getQuery()));
    }

    protected abstract QueryVisitor createRequest(Query query, TableDefinition table);

    protected PushdownResult analyzeFilter(FilterExpression filter) {
        // Each analysis starts a fresh factor table and result. The result holds this table and
        // the request's unsupported list, so later puts and acceptNode calls show in it.
        evaluationFactors = new Hashtable<Object, Object>();
        result = new PushdownResult(serviceRequest.getUnsupported(), evaluationFactors);
        Expression condition = filter.getCondition();
        if (condition != null) {
            offerInLists(condition, filter);
            boolean pushed = canPushdown(condition, context);
            // A level a subclass set through setPushdownLevel during canPushdown is kept;
            // otherwise the answer gives Full or Partial.
            if (result.level == null) {
                result.level = pushed ? PushdownLevel.Full : PushdownLevel.Partial;
            }
        } else {
            // With no WHERE there is nothing left for the engine to evaluate.
            result.level = PushdownLevel.Full;
        }
        for (OrderByItem item : filter.getOrderBy()) {
            serviceRequest.acceptNode(item);
        }
        // The LIMIT is offered only when the service does all the rest: the whole filter and order, no
        // OFFSET, and a select list of columns only.
        Expression limit = filter.getLimit();
        result.limitPushed = result.level == PushdownLevel.Full && !result.isLeft(ClauseType.OrderBy)
                && filter.getOffset() == null && namesColumns(filter) && limit instanceof ValueExpr
                && supportsLimit(new LiteralValue(ValueType.INTEGER, ((ValueExpr) limit).getValue()));
        return result;
    }

    /** Whether the select list only names columns, so that each row the service gives is a row of the result. */
    static boolean namesColumns(SelectQuery query) {
        return query.getColumns().stream().allMatch(c -> c instanceof FieldRef || c instanceof AllColumnsExpression);
    }

    private void offerInLists(Expression e, Filter filter) {
        // Descends through binary and unary nodes at any depth. Only an IN between a column and a
        // literal value list is offered.
        if (e instanceof BinaryExpr) {
            offerInLists(((BinaryExpr) e).getLeft(), filter);
            offerInLists(((BinaryExpr) e).getRight(), filter);
        } else if (e instanceof UnaryExpr) {
            offerInLists(((UnaryExpr) e).getOperand(), filter);
        } else if (e instanceof CompareExpr && ((CompareExpr) e).getOperator() == FilterOperator.IN
                && ((CompareExpr) e).getLeft() instanceof FieldRef && ((CompareExpr) e).getRight() instanceof ValueList) {
            CompareExpr compare = (CompareExpr) e;
            ArgList<Expression> args = new ArgList<Expression>();
            args.add(compare.getLeft());
            // The IN is rebuilt as an IN call on the column with the value list attached. This
            // call object is the key in the factor table.
            FunctionCall call = new FunctionCall("IN", args, FilterOperator.IN, compare.getRight());
            try {
                Object factor = getEvaluationFactor(call, filter, ((FieldRef) compare.getLeft()).getName());
                // A null factor leaves the IN to the request, so no entry is made.
                if (factor != null) {
                    evaluationFactors.put(call, factor);
                }
            } catch (ConnectorException ex) {
                // The analysis goes on after a failure; a later failure replaces an earlier one in
                // lastError.
                lastError = ex;
            }
        }
    }

    /** How the service takes the IN call on the column, or null when the request decides. */
    protected Object getEvaluationFactor(FunctionCall function, Filter filter, String columnName) throws ConnectorException {
        return null;
    }

    /** Whether the service takes the whole WHERE condition; the request records what it does not take. */
    protected boolean canPushdown(Expression filter, ExecutionContext request) {
        return serviceRequest.isPushable(filter);
    }

    /**
     * No LIMIT is pushed unless a subclass overrides this.
     */
    protected boolean supportsLimit(Expression limit) {
        return false;
    }

    protected void setPushdownLevel(PushdownLevel level) {
        result.level = level;
        // A LIMIT is taken only with the whole filter.
        result.limitPushed &= level == PushdownLevel.Full;
    }

    protected Hashtable getEvaluationFactors() {
        return evaluationFactors;
    }
}
