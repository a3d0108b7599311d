package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.ROUTINES: one row per stored procedure of each schema, with its
 * description as the comment.
 */
final class RoutinesQuery extends MetadataQuery {
    public RoutinesQuery(SchemaList schemas, ColumnInfo[] columns) {
        super(schemas, columns);
    }

    @Override
    protected ResultSet build() throws Exception {
        List<AttributeSet> rows = new ArrayList<AttributeSet>();
        QueryBuilder builder = new QueryBuilderImpl();
        for (SchemaEntry se : schemas()) {
            for (List<AttributeSet> procedure : procedures(se)) {
                String name = procedure.get(0).getValue("info:title");
                rows.add(builder.put("SPECIFIC_NAME", name).put("ROUTINE_CATALOG", catalog(se)).put("ROUTINE_SCHEMA", se.name)
                        .put("ROUTINE_NAME", name).put("ROUTINE_TYPE", "PROCEDURE")
                        .put("ROUTINE_COMMENT", procedure.get(0).getValue("info:description")).build());
            }
        }
        return new ResultSetImpl(queryInfo, rows, columns);
    }
}
