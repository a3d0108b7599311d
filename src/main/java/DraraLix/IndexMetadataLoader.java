package DraraLix;

public class IndexMetadataLoader implements MetadataProvider {
    private MetadataStore request;
    private ConnectionInfo connection;

    public IndexMetadataLoader() {
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void populateIndexes(MetadataStore request) throws ConnectorException {
        this.request = request;
        this.connection = (ConnectionInfo)request.getObject("connection");
        StatementHandle statement = null;
        QueryResult result = null;
        String catalogName = this.request.getParameter("catalogName");
        String schemaName = this.request.getParameter("schemaName");
        String tableName = this.request.getParameter("tableName");

        try {
            QueryOptions options = new QueryOptions();

            // Only key columns are listed, each as its own unique index row. Column fields are
            // copied into the request one row per commit.
            for(ColumnInfo key : this.connection.getColumns(catalogName, schemaName, tableName, options)) {
                if (key.isKey()) {
                    request.setValue("IndexName", ConnectorUtils.getIndexName(key));
                    request.setValue("ColumnName", key.getColumnName());
                    request.setValue("BaseCatalogName", key.getCatalogName());
                    request.setValue("BaseSchemaName", key.getSchemaName());
                    request.setValue("TableName", key.getTableName());
                    request.setValue("IsKey", "true");
                    request.setValue("IsUnique", "true");
                    request.setValue("IndexType", "3");
                    request.commitRow();
                }
            }

        } catch (Exception e) {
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
