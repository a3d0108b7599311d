/*
 * Answers an index metadata request by listing a table's key columns as index rows. It takes the
 * connection from the request's "connection" object and the catalog, schema and table names from
 * its inputs, then writes one row per key column. Each row reports a unique key index of type "3"
 * whose name comes from ConnectorUtils.getIndexName. Any failure is rethrown as a connector error
 * tagged with the metadata source.
 */
package DraraLix;

public class IndexMetadataLoader implements RequestProcessor {
    private MetadataStore request;
    private ConnectionInfo connection;

    public IndexMetadataLoader() {
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void handle(MetadataStore request) throws ConnectorException {
        this.request = request;
        this.connection = (ConnectionInfo)request.getObject("connection");
        StatementHandle statement = null;
        QueryResult result = null;
        String catalogName = this.request.getInput("catalogName");
        String schemaName = this.request.getInput("schemaName");
        String tableName = this.request.getInput("tableName");

        try {
            QueryOptions options = new QueryOptions();

            // Columns are read with default query options; columns that are not keys produce no
            // row.
            for(ColumnInfo key : this.connection.getColumns(catalogName, schemaName, tableName, options)) {
                if (key.isKey()) {
                    request.setAttribute("IndexName", ConnectorUtils.getIndexName(key));
                    request.setAttribute("ColumnName", key.getName());
                    request.setAttribute("BaseCatalogName", key.getCatalog());
                    request.setAttribute("BaseSchemaName", key.getSchema());
                    request.setAttribute("TableName", key.getTableName());
                    request.setAttribute("IsKey", "true");
                    request.setAttribute("IsUnique", "true");
                    request.setAttribute("IndexType", "3");
                    // All attributes of the row must be set before commitRow, which ends the row.
                    request.commitRow();
                }
            }

        } catch (Exception e) {
            // Any exception, including one from commitRow, is wrapped as a METADATA connector
            // error.
            throw ErrorTranslator.wrap(e, ErrorSource.METADATA);
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (Exception e) {
                }
            }

            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }

        }
    }
}
