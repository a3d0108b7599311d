package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.STATISTICS: the indexes of each table, one row per key column, each its
 * own unique index named as the connector names key indexes.
 */
final class StatisticsQuery extends MetadataQuery {
    public StatisticsQuery(SchemaList schemas, ColumnInfo[] columns) {
        super(schemas, columns);
    }

    @Override
    protected ResultSet build() throws Exception {
        List<AttributeSet> rows = new ArrayList<AttributeSet>();
        QueryBuilder builder = new QueryBuilderImpl();
        // One row per key column matching columnPattern; NON_UNIQUE is always 0 and SEQ_IN_INDEX
        // always 1, since each key column forms its own one-column index.
        for (SchemaEntry se : schemas())
            for (TableInfo ti : tables(se))
                for (ColumnInfo ci : columns(se, ti.getTableName()))
                    if (ci.isKey() && like(ci.getName(), columnPattern))
                        rows.add(builder.put("TABLE_CATALOG", ti.getCatalog()).put("TABLE_SCHEMA", se.name).put("TABLE_NAME", ti.getTableName())
                                .put("NON_UNIQUE", "0").put("INDEX_SCHEMA", se.name).put("INDEX_NAME", ConnectorUtils.getIndexName(ci))
                                .put("SEQ_IN_INDEX", "1").put("COLUMN_NAME", ci.getName()).build());
        return new ResultSetImpl(queryInfo, rows, columns);
    }
}
