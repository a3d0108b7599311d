package DraraLix;

import java.util.ArrayList;

/**
 * A system table the connector has nothing for (TRIGGERS, REFERENTIAL_CONSTRAINTS, the
 * table, column and procedure privileges): its columns and no rows.
 */
final class EmptyTableQuery extends MetadataQuery {
    public EmptyTableQuery(ColumnInfo[] columns) {
        // No schemas are passed; nothing is looked up.
        super(null, columns);
    }

    @Override
    protected ResultSet build() throws Exception {
        // Each build gives an empty list, while the columns still describe the table's shape.
        return new ResultSetImpl(queryInfo, new ArrayList<AttributeSet>(), columns);
    }
}
