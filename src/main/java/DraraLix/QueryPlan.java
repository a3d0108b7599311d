package DraraLix;

/**
 * The plan a query's result was made by (QueryHandle).
 */
public class QueryPlan {
}
