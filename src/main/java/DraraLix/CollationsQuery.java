/*
 * Answers a query on the COLLATIONS system table with one fixed row: the single collation of the
 * utf8 character set, marked as its default.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.COLLATIONS: the one collation of the UTF-8 character set.
 */
final class CollationsQuery extends MetadataQuery {
    public CollationsQuery(ColumnInfo[] columns) {
        super(null, columns);
    }

    @Override
    protected ResultSet build() throws Exception {
        List<AttributeSet> rows = new ArrayList<AttributeSet>();
        // CHARACTER_SET_NAME matches the set name CharacterSetsQuery returns; the id, flags and
        // sort length go in as text.
        rows.add(new QueryBuilderImpl().put("COLLATION_NAME", "utf8_general_ci").put("CHARACTER_SET_NAME", "utf8").put("ID", "33")
                .put("IS_DEFAULT", "Yes").put("IS_COMPILED", "Yes").put("SORTLEN", "1").build());
        return new ResultSetImpl(queryInfo, rows, columns);
    }
}
