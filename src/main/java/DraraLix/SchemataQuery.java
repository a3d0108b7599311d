/*
 * Builds the SCHEMATA result: each schema entry that schemas() returns becomes one row with its
 * catalog, its name and a fixed utf8 character set and collation, returned with queryInfo and
 * columns as a ResultSetImpl.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.SCHEMATA: one row per schema, in UTF-8.
 */
final class SchemataQuery extends MetadataQuery {
    public SchemataQuery(SchemaList schemas, ColumnInfo[] columns) {
        super(schemas, columns);
    }

    @Override
    protected ResultSet build() throws Exception {
        List<AttributeSet> rows = new ArrayList<AttributeSet>();
        QueryBuilder builder = new QueryBuilderImpl();
        // One builder is reused, so each row is built from its own chain of put calls ending in
        // build().
        for (SchemaEntry se : schemas())
            rows.add(builder.put("CATALOG_NAME", catalog(se)).put("SCHEMA_NAME", se.name)
                    .put("DEFAULT_CHARACTER_SET_NAME", "utf8").put("DEFAULT_COLLATION_NAME", "utf8_general_ci").build());
        return new ResultSetImpl(queryInfo, rows, columns);
    }
}
