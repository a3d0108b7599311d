package DraraLix;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Table loader that will page through all responses to fetch all records.
 */
public class PagedTableLoader implements ConnectorPlugin, RecordListener {
    private ArrayList<ColumnMeta> columns = new ArrayList<>();
    private String tableName;
    private int pageSize;
    private String nextPage = "1";
    private String dynamicTableUrl;
    private ConnectionInfo context;
    private MetadataStore dataset;
    private TableInfo table;

    /**
     * Loads a table.
     *
     * @param context The connection context.
     * @param query The query context.
     * @param loaderContext The loader context.
     */
    @Override
    public void process(ConnectionInfo context, QueryContext query, ConnectorContext loaderContext) throws ConnectorException {
        // The context and metadata are kept in fields because fetchNextPage and onRecord read them
        // later.
        this.context = context;
        this.dataset = loaderContext.getMetadata();

        tableName = dataset.getInput("TableName");
        // The page size is fixed here at 100 rows per request and is sent as per_page.
        pageSize = 100;

        // A missing or empty TableName ends the load without writing anything.
        if (OAuthUtil.isNullOrEmpty(tableName)) {
            // Nothing to do.
            return;
        }

        table = ConnectorUtils.getTableInfo(context, tableName, true);

        // A non-empty filteredview property switches to view columns, and then no paging requests
        // are made.
        boolean useFilteredView = !OAuthUtil.isNullOrEmpty(table.getProperty("other:filteredview"));

        if (useFilteredView) {
            addFilteredViewColumns();
        } else {
            dynamicTableUrl = table.getProperty("other:dynamictableurl");

            columns = MetadataUtils.findColumns(tableName, tableName + "Internal.rsd", context);

            // nextPage starts at "1" and is replaced after each request by the paging value from
            // the response; the loop ends when that value is null or empty. The base columns are
            // written once, after the custom fields onRecord wrote on every page.
            while (!OAuthUtil.isNullOrEmpty(nextPage)) {
                fetchNextPage();
            }
            MetadataUtils.writeColumns(columns, dataset, tableName);
        }
    }

    /**
     * Adds the columns of the filtered view.
     */
    private void addFilteredViewColumns() throws ConnectorException {
        String viewName = table.getProperty("other:filteredview");
        FilteredView view = ConnectorUtils.findFilteredView(dataset, viewName);

        Hashtable properties = new Hashtable();
        properties.put("other:IsTimeCheckColumn", "false");
        properties.put("other:CanOrderTimeCheckColumn", "false");
        properties.put("IsReadOnly", "true");

        if (view != null) {
            for (int i = 0; i < view.getColumnCount(); i++) {
                ColumnInfo column = ColumnInfo.withProperties(view.getColumn(i), properties);

                MetadataUtils.writeResultColumn(column, dataset, tableName);
            }
        } else {
            // The base columns are loaded and written when none are held yet.
            if (columns.size() == 0) {
                columns = MetadataUtils.findColumns(tableName, tableName + "Internal.rsd", context);
                MetadataUtils.writeColumns(columns, dataset, tableName);
            }
        }
    }

    /**
     * Fetches the next page of results.
     */
    protected void fetchNextPage() throws ConnectorException {
        HttpConnection connection = ConfigParser.createConnection(context);

        SalesloftHelper.applyAuthHeader(connection, this.context);

        ArrayList tags = new ArrayList();
        tags.add("/json/data");

        // Example: with nextPage "2" this appends "&page=2&per_page=100" to the dynamic table URL,
        // which must already contain a query string.
        String url = dynamicTableUrl + "&page=" + nextPage + "&per_page=" + pageSize;

        connection.setUrl(url);

        JsonReader reader = (JsonReader) SalesloftHelper.createHandler(dataset, this);

        // Collect the "next_page" property.
        Hashtable bindings = new Hashtable();
        // Binds the next_page value from the paging metadata so it can be read back after the
        // request.
        bindings.put("/json/metadata/paging/next_page", "nextPage");

        reader.addMappings(bindings);
        reader.setNextPagePath("/json/metadata/paging/next_page");
        // Rows are not collected; each record is passed to onRecord as it is read.
        reader.setKeepRecords(false);

        RateLimitAwareClient client = new RateLimitAwareClient(connection, reader);

        client.execute();

        // A null or empty value here stops the loop in load.
        nextPage = reader.getNextPage();
    }

    // ++ RecordListener implementation ++ //

    @Override
    public void handleResponse(MetadataStore metadata) throws ConnectorException {
        Hashtable properties = new Hashtable();
        // Each record describes one custom field and becomes a column named by its "name"
        // attribute.
        String internalName = metadata.getAttributes().getValue("name");
        String insertTagName = "custom_fields/" + internalName;

        properties.put("other:internalname", internalName);
        properties.put("other:inserttagname", insertTagName);
        properties.put("other:filterable", "true");
        properties.put("other:iscustomfield", "true");
        // Example: internal name "score" gives filter name "custom_fields[score]".
        properties.put("other:filtername", OAuthUtil.format("custom_fields[{0}]", new String[] { internalName }));
        properties.put("other:supportedoperators", "=");
        properties.put("IsStandardColumn", "false");

        ColumnMeta column = new ColumnMeta.ColumnBuilder()
        .tableName(tableName)
        .name(internalName)
        .properties(properties)
        .description("Custom field column.")
        .dataType(toColumnType(metadata.getAttributes().getValue("value_type")))
        .build();

        MetadataUtils.writeColumn(column, dataset, tableName);
    }

    private String toColumnType(String type) {
        // Picklist values are stored as strings; every other value type passes through unchanged,
        // and the comparison ignores case.
        return OAuthUtil.equalsIgnoreCase(type, "picklist") ? "string" : type;
    }
}
