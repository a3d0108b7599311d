package DraraLix;

/**
 * The query whose filter the engine offers the service, as BaseFilterAdapter analyzes it.
 */
public class FilterExpression extends SelectQuery implements Filter {

    public FilterExpression(SelectQuery query) {
        // Copies every part of the query, so the filter keeps its table, order, limit and offset.
        super(query.getTable(), query.getColumns(), query.getCondition(), query.getOrderBy(), query.getLimit(), query.getOffset());
    }
}
