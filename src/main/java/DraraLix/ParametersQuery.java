/*
 * Makes one row per parameter of each procedure in each listed schema: a procedure's first
 * attribute set gives its name from info:title, and each later set is a field, reported as OUT
 * when its kind is procedureColumnResult and IN otherwise.
 */
package DraraLix;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.PARAMETERS: the input (IN) and output (OUT) fields of each stored
 * procedure, numbered from 1 in the order of its schema file.
 */
final class ParametersQuery extends MetadataQuery {
    public ParametersQuery(SchemaList schemas, ColumnInfo[] columns) {
        super(schemas, columns);
    }

    @Override
    protected ResultSet build() throws Exception {
        List<AttributeSet> rows = new ArrayList<AttributeSet>();
        QueryBuilder builder = new QueryBuilderImpl();
        for (SchemaEntry se : schemas()) {
            for (List<AttributeSet> procedure : procedures(se)) {
                // Starts at 1 because entry 0 describes the procedure itself, and i is also the
                // ORDINAL_POSITION.
                for (int i = 1; i < procedure.size(); i++) {
                    FieldDefinition field = new FieldDefinition(procedure.get(i));
                    // The pattern is applied after numbering, so if only fields 1 and 3 match,
                    // they keep positions 1 and 3.
                    if (!like(field.getName(), columnPattern)) continue;
                    rows.add(builder.put("SPECIFIC_CATALOG", catalog(se)).put("SPECIFIC_SCHEMA", se.name)
                            .put("SPECIFIC_NAME", procedure.get(0).getValue("info:title")).put("ORDINAL_POSITION", String.valueOf(i))
                            .put("PARAMETER_MODE", field.getKind() == DatabaseMetaData.procedureColumnResult ? "OUT" : "IN").put("PARAMETER_NAME", field.getName())
                            .put("DATA_TYPE", field.getSqlType()).build());
                }
            }
        }
        return new ResultSetImpl(queryInfo, rows, columns);
    }
}
