/*
 * Builds the rows of the mysql.proc view from the procedures of each schema that schemas() lists.
 * In each procedure's list, the first attribute set gives its name and description and the rest
 * describe its columns; every column that is not a result column is written as an IN parameter.
 */
package DraraLix;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * mysql.proc: one row per stored procedure of each schema, with its input parameters listed as
 * "IN name type, ...".
 */
final class ProcQuery extends MetadataQuery {
    public ProcQuery(SchemaList schemas, ColumnInfo[] columns) {
        super(schemas, columns);
    }

    @Override
    protected ResultSet build() throws Exception {
        List<AttributeSet> rows = new ArrayList<AttributeSet>();
        QueryBuilder builder = new QueryBuilderImpl();
        for (SchemaEntry se : schemas()) {
            for (List<AttributeSet> procedure : procedures(se)) {
                StringBuilder parameters = new StringBuilder();
                // Starts at index 1 to skip the header entry that holds the procedure's name and
                // description.
                for (AttributeSet definition : procedure.subList(1, procedure.size())) {
                    FieldDefinition field = new FieldDefinition(definition);
                    // Example: columns id INT and name VARCHAR give "IN id INT, IN name VARCHAR";
                    // the separator is added only once the text is not empty.
                    if (field.getKind() != DatabaseMetaData.procedureColumnResult)
                        parameters.append(parameters.length() == 0 ? "" : ", ").append("IN ").append(field.getName()).append(' ').append(field.getSqlType());
                }
                String name = procedure.get(0).getValue("info:title");
                // The same name fills both name and specific_name; build() starts a fresh row, so
                // one builder serves every procedure.
                rows.add(builder.put("db", se.name).put("name", name).put("type", "PROCEDURE").put("specific_name", name)
                        .put("param_list", parameters.toString()).put("comment", procedure.get(0).getValue("info:description")).build());
            }
        }
        return new ResultSetImpl(queryInfo, rows, columns);
    }
}
