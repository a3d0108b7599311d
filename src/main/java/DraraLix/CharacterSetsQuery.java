/*
 * Answers a query on the CHARACTER_SETS system table with one fixed row describing UTF-8, laid out
 * by the columns passed to the constructor.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.CHARACTER_SETS: the one character set text is given in, UTF-8.
 */
final class CharacterSetsQuery extends MetadataQuery {
    public CharacterSetsQuery(ColumnInfo[] columns) {
        super(null, columns);
    }

    @Override
    protected ResultSet build() throws Exception {
        List<AttributeSet> rows = new ArrayList<AttributeSet>();
        // Every value goes in as text, MAXLEN included, and the row is built once per call to
        // build.
        rows.add(new QueryBuilderImpl().put("CHARACTER_SET_NAME", "utf8").put("DEFAULT_COLLATE_NAME", "utf8_general_ci")
                .put("DESCRIPTION", "UTF-8 Unicode").put("MAXLEN", "3").build());
        return new ResultSetImpl(queryInfo, rows, columns);
    }
}
