package DraraLix;

/**
 * Makes the plan handler for a node of a query plan, with the configuration of type T.
 */
public interface HandlerFactory<T> {
    /**
     * T lets each factory take its own configuration type without casts.
     */
    QueryPlanHandler create(T config, ExecutionContext context, QueryNode node) throws Exception;
}
