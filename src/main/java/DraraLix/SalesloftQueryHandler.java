/*
 * Query handler that reads page size and offset from a query item's value. That value must be a
 * PagingInfo, or the cast throws ClassCastException.
 */
package DraraLix;

public class SalesloftQueryHandler extends BaseQueryHandler {

    public SalesloftQueryHandler(MapConfig config, QueryOptions options, Statement statement) {

        super(config, options, statement);

    }

    @Override
    protected int getPageSize(QueryItem<MapConfig> item) {
    	
        return ((PagingInfo) item.getValue()).getPageSize();
        
    }

    @Override
    protected int getPageOffset(QueryItem<MapConfig> item) {
    	
        return ((PagingInfo) item.getValue()).getPageOffset();
        
    }

}
