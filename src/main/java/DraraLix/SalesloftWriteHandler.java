package DraraLix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs INSERT, UPSERT, UPDATE and DELETE on a table its schema marks writable
 * (other:isinsertable, other:isupdateable, other:isdeletable). SalesloftRequest builds the URL
 * ({endpoint}, {endpoint}/{id}, or the table's other:upserturl) and the JSON body; the created or
 * upserted record comes back as one row of the table's columns. A multi-row INSERT or UPSERT goes
 * through one bulk job (BulkJobUploader), with one result row per record.
 */
public class SalesloftWriteHandler implements ConnectorPlugin, RecordListener {
    private MetadataStore store;
    private TableDefinition table;

    @Override
    public void process(ConnectionInfo connection, QueryContext input, ConnectorContext context) throws ConnectorException {
        store = context.getMetadata();
        Query query = input.getQuery();
        String tableName = query.getTableName();
        TableInfo info = ConnectorUtils.getTableInfo(connection, tableName, true);
        String allowed = query.getType() == QueryType.UPDATE ? "other:isupdateable"
                : query.getType() == QueryType.DELETE ? "other:isdeletable" : "other:isinsertable";
        if (!SettingsUtil.toBoolean(info.getProperty(allowed), false))
            throw ErrorFactory.create(393220, ErrorSource.SQL, "This operation is not supported for the {0} table", new Object[]{tableName});

        table = ConnectorUtils.getTable(connection, tableName);
        SalesloftRequest request = SalesloftHelper.buildRequestWithOptions(table, input, info, SalesloftUserProfile.load(connection, store));
        if (ConfigParser.isBatch(query)) {
            upload(connection, input, request, info);
            return;
        }

        HttpConnection http = SalesloftHelper.openConnection(connection, request.getUrl());
        boolean returnsRecord = query.getType() == QueryType.INSERT || query.getType() == QueryType.UPSERT;
        RateLimitAwareClient client = new RateLimitAwareClient(http,
                returnsRecord ? SalesloftHelper.buildCustomFieldsRequest(store, "/json/data", table, this) : null);
        if (query.getType() == QueryType.DELETE) {
            client.sendRequest("DELETE");
            return;
        }
        client.setBody(request.buildJsonPayload());
        if (query.getType() == QueryType.UPDATE)
            client.put();
        else
            client.post();
    }

    /** Sends the rows of a multi-row INSERT or UPSERT as one bulk job and writes its result rows. */
    private void upload(ConnectionInfo connection, QueryContext input, SalesloftRequest request, TableInfo info) throws ConnectorException {
        NodeList<SelectColumn> first = input.getQuery().getColumns();
        String[] names = new String[first.size()];
        ColumnInfo[] columns = new ColumnInfo[first.size()];
        HashMap<String, String> columnMap = new HashMap<String, String>();
        for (int i = 0; i < names.length; i++) {
            columns[i] = table.findColumn(first.get(i).getName());
            names[i] = columns[i].getName();
            columnMap.put(SettingsUtil.defaultIfEmpty(columns[i].getProperty("other:internalname"), names[i]), names[i]);
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (NodeList<SelectColumn> row : input.getQuery().getRows()) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < values.length; i++)
                values[i] = ((ValueExpr) row.get(i).getValue()).getValue();
            rows.add(values);
        }
        BulkJobUploader uploader = new BulkJobUploader(connection, store, request, info.getProperty("other:endpoint"), input, info, columnMap);
        for (AttributeSet result : uploader.streamRows(new RecordReader(names, rows), new RecordMetadata(columns))) {
            // The current row still holds the fields of the last response read into the store.
            store.getAttributes().reset(null);
            for (String name : result.getNames())
                store.setAttribute(name, result.getValue(name));
            store.commitRow();
        }
    }

    /** The created record: its fields mapped to the table's columns as PagedDataLoader maps them, and only those. */
    @Override
    public void handleResponse(MetadataStore record) throws ConnectorException {
        AttributeSet values = record.getAttributes();
        HashMap<String, String> fields = record.getRecord().getColumnMap();
        ConnectorUtils.mapColumn(fields, table, "other:internalname");
        ConnectorUtils.copyValues(fields, values, new Hashtable<String, String>());
        String[] row = new String[table.getColumnCount()];
        for (int i = 0; i < row.length; i++)
            row[i] = values.getValue(table.getName(i));
        values.reset(values.getLabel());
        for (int i = 0; i < row.length; i++)
            values.set(table.getName(i), row[i]);
        record.commitRow();
    }
}
