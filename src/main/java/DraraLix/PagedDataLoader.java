/*
 * Reads one page of a table from a remote REST service and hands each returned record back to the
 * metadata store as a row. process resolves the table and builds the request with its filters, and
 * a pushed-down LIMIT becomes the page size. applyPaging then decides from the stored "rows@next"
 * cursor whether a page is fetched now or only the page provider is prepared. A fetched response
 * is parsed either for a total count or for records, and each record reaches handleResponse.
 * handleResponse builds the column mapping once, on the first record, and reuses it for the rest.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class PagedDataLoader implements ConnectorPlugin, RecordListener {
    /**
     * The column map is built on the first record and kept for the loader's lifetime.
     */
    protected HashMap cache = null;
    protected PageProvider pageProvider;
    protected String pageNumber = "1";
    private Hashtable options = new Hashtable();
    private SalesloftRequest pager;
    private TableDefinition table;
    /**
     * A page holds 100 rows unless a LIMIT is pushed down.
     */
    private int pageSize = 100;
    private QueryContext context;
    private MetadataStore request;
    private JsonReader output;

    public PagedDataLoader() {
    }

    @Override
    public void process(ConnectionInfo connection, QueryContext context, ConnectorContext providerContext) throws ConnectorException {
        this.context = context;
        this.request = providerContext.getMetadata();
        String tableName = context.getQuery().getTableName();
        this.table = ConnectorUtils.getTable(connection, tableName);
        TableInfo info = ConnectorUtils.getTableInfo(connection, tableName, true);
        this.pager = SalesloftHelper.buildRequestWithOptions(this.table, context, info, SalesloftUserProfile.load(connection, this.request));
        // The Emails table, matched case-insensitively, also needs the privileged scopes appended
        // to its URL.
        boolean readEmails = SettingsUtil.equalsIgnoreCase(tableName, "Emails");
        ArrayList fields = null;
        if (readEmails) {
            fields = SalesloftHelper.getPrivilegedScopes(connection, this.request);
        }

        // What the engine's pushdown adapter decided: a LIMIT the service takes is the page size.
        PushdownResult pushdown = (PushdownResult) this.request.getObject("pushdown");
        if (pushdown != null && pushdown.isLimitPushed()) {
            // The LIMIT value is read as text and parsed; text that does not parse keeps the
            // current page size. For example, LIMIT 25 gives pages of 25.
            this.pageSize = SettingsUtil.toInt(String.valueOf(((ValueExpr) ((SelectQuery) context.getQuery()).getLimit()).getValue()), this.pageSize);
        }

        // A true result means this call only prepared the page provider and fetches nothing.
        if (!this.applyPaging(this.request)) {
            String url = SalesloftHelper.buildPageUrl(info, this.pager, this.pageNumber, this.pageSize);
            if (readEmails) {
                url = SalesloftHelper.appendScopedFields(fields, url);
            }

            // A COUNT(*) of a filter the service takes whole is the first page's paging total.
            String countAlias = pushdown != null && pushdown.getLevel() == PushdownLevel.Full ? this.pager.getCountAlias() : null;
            // The alias is stored even when null, so a later reader can tell whether count mode
            // applies.
            this.request.setObject("countAlias", countAlias);
            if (countAlias != null) {
                // The total is on the first page, so no other page is read.
                this.pageProvider.setCursor(null);
                this.output = SalesloftHelper.buildTotalCountRequest(this.request, countAlias);
            } else {
                this.output = SalesloftHelper.buildCustomFieldsRequest(this.request, "/json/data", this.table, this);
            }
            HttpConnection http = SalesloftHelper.openConnection(connection, url);
            // The client writes the parsed response into the output reader built above.
            RateLimitAwareClient jsonClient = new RateLimitAwareClient(http, this.output);
            boolean isMeeting = SettingsUtil.equalsIgnoreCase(tableName, "MeetingSettings");
            // The MeetingSettings table is read with executeSingle instead of execute.
            if (isMeeting) {
                jsonClient.executeSingle();
            } else {
                jsonClient.execute();
            }

        }
    }

    private boolean applyPaging(MetadataStore metadataStore) throws ConnectorException {
        // An empty cursor means no page has been requested yet.
        String nextCursor = metadataStore.getProperties().getValue("rows@next");
        this.pageProvider = (PageProvider)metadataStore.getObject("PageProvider");
        if (!SettingsUtil.isNullOrEmpty(nextCursor)) {
            // The cursor's parsed value and the page size are passed through pageCount to give the
            // page number, which is sent with the page size as the page and per_page filters.
            this.pageNumber = SettingsUtil.toText(OffsetPageProvider.parseCursor(nextCursor, new int[1]));
            this.pageNumber = SalesloftHelper.pageCount(this.pageNumber, this.pageSize) + "";
            this.pager.addEqualsFilter("page", this.pageNumber);
            this.pager.addEqualsFilter("per_page", this.pageSize + "");
            return false;
        } else {
            ((OffsetPageProvider)this.pageProvider).setPageSize(this.pageSize);
            // pageNumber is a page here, not a row offset: with a page size of 1 the offset 1 would be page 2.
            int startPage = SettingsUtil.toInt(this.pageNumber, 1);
            ((OffsetPageProvider)this.pageProvider).setPage(SettingsUtil.parseInt(startPage + "", 1));
            // The provider gets a non-empty cursor; in count mode process later clears it to null.
            this.pageProvider.setCursor("foo");
            return true;
        }
    }

    @Override
    public void handleResponse(MetadataStore metadataStore) throws ConnectorException {
        if (this.cache == null) {
            // The first record's column map is the base for the mapping: the "other:internalname"
            // column is mapped first, then the query's columns with the options.
            this.cache = metadataStore.getRecord().getColumnMap();
            ConnectorUtils.mapColumn(this.cache, this.table, "other:internalname");
            ConnectorUtils.mapColumns(this.cache, this.table, this.context.getQuery(), this.options);
        }

        // Each record's values are copied through the cached mapping, then committed as one row.
        ConnectorUtils.copyValues(this.cache, metadataStore.getRecord().getValues(), this.options);
        metadataStore.commitRow();
    }
}
