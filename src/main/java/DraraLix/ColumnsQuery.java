package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.COLUMNS: one row per column of each table, numbered from 1 in the table's
 * order; key columns are "PRI".
 */
final class ColumnsQuery extends MetadataQuery {
    public ColumnsQuery(SchemaList schemas, ColumnInfo[] columns) {
        super(schemas, columns);
    }

    @Override
    protected ResultSet build() throws Exception {
        List<AttributeSet> rows = new ArrayList<AttributeSet>();
        QueryBuilder builder = new QueryBuilderImpl();
        for (SchemaEntry se : schemas()) {
            for (TableInfo ti : tables(se)) {
                ColumnInfo[] list = columns(se, ti.getTableName());
                for (int i = 0; i < list.length; i++) {
                    ColumnInfo ci = list[i];
                    if (!like(ci.getName(), columnPattern)) continue;
                    rows.add(builder.put("TABLE_CATALOG", ti.getCatalog()).put("TABLE_SCHEMA", se.name).put("TABLE_NAME", ti.getTableName())
                            .put("COLUMN_NAME", ci.getName()).put("ORDINAL_POSITION", String.valueOf(i + 1))
                            .put("IS_NULLABLE", ci.isNullable() ? "YES" : "NO").put("DATA_TYPE", ci.getDataTypeName())
                            .put("CHARACTER_MAXIMUM_LENGTH", ci.getColumnSize() < 0 ? null : String.valueOf(ci.getColumnSize()))
                            .put("NUMERIC_PRECISION", String.valueOf(ci.getPrecision())).put("NUMERIC_SCALE", String.valueOf(ci.getScale()))
                            .put("COLUMN_KEY", ci.isKey() ? "PRI" : "").put("COLUMN_COMMENT", ci.getDescription()).build());
                }
            }
        }
        return new ResultSetImpl(queryInfo, rows, columns);
    }
}
