package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.TABLES: one row per table and view of each schema, with its type as the
 * metadata gives it (TABLE or VIEW) and its description as the comment.
 */
final class TablesQuery extends MetadataQuery {
    public TablesQuery(SchemaList schemas, ColumnInfo[] columns) {
        super(schemas, columns);
    }

    @Override
    protected ResultSet build() throws Exception {
        List<AttributeSet> rows = new ArrayList<AttributeSet>();
        QueryBuilder builder = new QueryBuilderImpl();
        for (SchemaEntry se : schemas())
            for (TableInfo ti : tables(se))
                rows.add(builder.put("TABLE_CATALOG", ti.getCatalog()).put("TABLE_SCHEMA", se.name).put("TABLE_NAME", ti.getTableName())
                        .put("TABLE_TYPE", ti.getType()).put("TABLE_COMMENT", ti.getDescription()).build());
        // Rows follow schema order, then the order tables(se) gives; an empty schema list gives an
        // empty result set.
        return new ResultSetImpl(queryInfo, rows, columns);
    }
}
