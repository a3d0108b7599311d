package DraraLix;

import java.sql.Types;

/**
 * Runs a planned query (Statement) a page at a time: the page an item asks for, as the handler
 * reads its size and first row from the item, becomes the statement's LIMIT and OFFSET.
 */
public abstract class BaseQueryHandler {
    protected final MapConfig config;
    protected final QueryOptions options;
    private final Statement statement;

    protected BaseQueryHandler(MapConfig config, QueryOptions options, Statement statement) {
        this.config = config;
        this.options = options;
        this.statement = statement;
    }

    /** The rows of the page the item asks for. */
    public ResultSet execute(QueryItem<MapConfig> item) throws ConnectorException {
        // Both are set on every call on the one statement, so it keeps the last page asked for.
        // For example, size 100 starting at row 200 gives LIMIT 100 OFFSET 200.
        statement.setLimit(new ValueExpr(String.valueOf(getPageSize(item)), Types.NUMERIC));
        statement.setOffset(new ValueExpr(String.valueOf(getPageOffset(item)), Types.NUMERIC));
        return statement.execute();
    }

    protected abstract int getPageSize(QueryItem<MapConfig> item);

    protected abstract int getPageOffset(QueryItem<MapConfig> item);
}
