package DraraLix;

/**
 * Picks the RecordListener of a request. The kind of request is read from the input QueryContext
 * and the inputs of the request's MetadataStore:
 * <ul>
 * <li>an input with a query: SELECT is read by PagedDataLoader (saved views FILTER_* too), EXEC
 * runs the procedure through SalesloftActionHandler (CreateSchema through CreateSchemaCommand),
 * INSERT, UPSERT, UPDATE and DELETE are written
 * by SalesloftWriteHandler;</li>
 * <li>no query and a "TableName" input: the column list of that table. People, Accounts (unless a
 * schema file in Location defines them) and the FILTER_* views go to PagedTableLoader (custom
 * fields, view columns); the columns of other tables are written straight from their schema file;</li>
 * <li>no query and no "TableName": the table list, whose saved views SalesloftSavedViewConnector
 * writes.</li>
 * </ul>
 */
public class ListenerRegistry {
    /**
     * Created eagerly, so getInstance always returns this one instance.
     */
    private static final ListenerRegistry instance = new ListenerRegistry();

    public static ListenerRegistry getInstance() {
        return instance;
    }

    public RecordListener resolve(ConnectionInfo settings, QueryContext input, ConnectorContext ctx) throws ConnectorException {
        if (input != null && input.getQuery() != null) {
            QueryType type = input.getQuery().getType();
            // SELECT is tested first and needs no table check.
            if (type == QueryType.SELECT) {
                return new PagedDataLoader();
            }
            // This test must come before the general EXECUTE test. Otherwise CreateSchema would
            // reach SalesloftActionHandler.
            if (type == QueryType.EXECUTE && SettingsUtil.equalsIgnoreCase(input.getQuery().getTableName(), "CreateSchema")) {
                return (connection, query, context) -> new CreateSchemaCommand().handle(context.getMetadata());
            }
            if (type == QueryType.EXECUTE) {
                return new SalesloftActionHandler();
            }
            if (type == QueryType.INSERT || type == QueryType.UPSERT || type == QueryType.UPDATE || type == QueryType.DELETE) {
                return new SalesloftWriteHandler();
            }
            // Any other query type fails with error 393220, naming the type.
            throw ErrorFactory.create(393220, ErrorSource.SQL, "The {0} statement is not supported here.", type);
        }
        String table = ctx.getMetadata().getInput("TableName");
        // A null or empty TableName means the table list.
        if (SettingsUtil.isNullOrEmpty(table)) {
            return new SalesloftSavedViewConnector();
        }
        // && binds tighter than ||. People and Accounts go to PagedTableLoader only when no listed
        // schema file bears their name. FILTER_* names always go there.
        if ((SettingsUtil.equalsIgnoreCase(table, "People") || SettingsUtil.equalsIgnoreCase(table, "Accounts"))
                && new ResourceReader(settings, null).list(false).stream().noneMatch(table::equalsIgnoreCase)
                || table.toUpperCase().startsWith("FILTER_")) {
            return new PagedTableLoader();
        }
        // Other tables read their columns from the file named after them, so Orders uses
        // Orders.rsd.
        return (connection, query, context) -> MetadataUtils.writeColumns(
                MetadataUtils.findColumns(table, table + ".rsd", connection), context.getMetadata(), table);
    }
}
