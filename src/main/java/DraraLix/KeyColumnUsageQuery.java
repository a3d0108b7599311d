/*
 * Builds one row for each key column of each table in the listed schemas, keeping only columns
 * whose names match columnPattern. Each row names the constraint PRIMARY, and all rows are wrapped
 * with queryInfo and the requested columns.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.KEY_COLUMN_USAGE: the columns of each table's PRIMARY constraint (its key
 * columns), numbered from 1.
 */
final class KeyColumnUsageQuery extends MetadataQuery {
    public KeyColumnUsageQuery(SchemaList schemas, ColumnInfo[] columns) {
        super(schemas, columns);
    }

    @Override
    protected ResultSet build() throws Exception {
        List<AttributeSet> rows = new ArrayList<AttributeSet>();
        QueryBuilder builder = new QueryBuilderImpl();
        for (SchemaEntry se : schemas()) {
            for (TableInfo ti : tables(se)) {
                // The counter restarts at 0 for each table.
                int position = 0;
                for (ColumnInfo ci : columns(se, ti.getTableName())) {
                    if (!ci.isKey()) continue;
                    // The counter rises before the pattern test, so the ordinal counts every key
                    // column. For example, if key columns a and b exist and only b matches, b is
                    // still reported at position 2.
                    position++;
                    if (like(ci.getName(), columnPattern))
                        rows.add(builder.put("CONSTRAINT_CATALOG", ti.getCatalog()).put("CONSTRAINT_SCHEMA", se.name).put("CONSTRAINT_NAME", "PRIMARY")
                                .put("TABLE_CATALOG", ti.getCatalog()).put("TABLE_SCHEMA", se.name).put("TABLE_NAME", ti.getTableName())
                                .put("COLUMN_NAME", ci.getName()).put("ORDINAL_POSITION", String.valueOf(position)).build());
                }
            }
        }
        return new ResultSetImpl(queryInfo, rows, columns);
    }
}
