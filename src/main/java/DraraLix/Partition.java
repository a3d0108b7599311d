package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * A source of rows in a query plan: its columns and its rows of values, such as the rows of one
 * side of a UNION.
 */
public class Partition {
    private final ColumnInfo[] columns;
    private final List<Object[]> rows;

    public Partition(ColumnInfo[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /** Reads the rest of the result set into a partition. */
    public static Partition of(ResultSet result) throws Exception {
        ColumnInfo[] columns = result.getColumns();
        List<Object[]> rows = new ArrayList<Object[]>();
        // Reads from the result set's current position, so rows already consumed are left out; an
        // empty result gives the columns and no rows.
        while (result.next()) {
            Object[] row = new Object[columns.length];
            // Values are taken by position, from 0 to columns.length - 1, one per column.
            for (int i = 0; i < row.length; i++)
                row[i] = result.getValue(i);
            rows.add(row);
        }
        return new Partition(columns, rows);
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
