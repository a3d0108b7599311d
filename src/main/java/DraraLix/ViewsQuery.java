/*
 * Builds the rows of INFORMATION_SCHEMA.VIEWS by walking every table of every schema and keeping
 * only those that report themselves as views. Each row takes its catalog and name from the table,
 * its schema name from the schema entry, and its definition from the table's description, while
 * CHECK_OPTION and IS_UPDATABLE are the same constants on every row.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.VIEWS: one row per view of each schema; views are read-only and their
 * definition is their description.
 */
final class ViewsQuery extends MetadataQuery {
    public ViewsQuery(SchemaList schemas, ColumnInfo[] columns) {
        super(schemas, columns);
    }

    @Override
    protected ResultSet build() throws Exception {
        List<AttributeSet> rows = new ArrayList<AttributeSet>();
        QueryBuilder builder = new QueryBuilderImpl();
        // With no schemas, or no views among their tables, the loop adds nothing and the result
        // set still carries the given columns.
        for (SchemaEntry se : schemas())
            for (TableInfo ti : tables(se))
                if (ti.isView())
                    rows.add(builder.put("TABLE_CATALOG", ti.getCatalog()).put("TABLE_SCHEMA", se.name).put("TABLE_NAME", ti.getTableName())
                            .put("VIEW_DEFINITION", ti.getDescription()).put("CHECK_OPTION", "NONE").put("IS_UPDATABLE", "NO").build());
        return new ResultSetImpl(queryInfo, rows, columns);
    }
}
