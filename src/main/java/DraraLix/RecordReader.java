package DraraLix;

import java.util.List;

/**
 * The input rows of a batch (the rows of a multi-row INSERT or UPSERT), read one at a time: next
 * moves to the next row, and its values are read by column index; findColumn gives the index of
 * a column name (any case), -1 for none.
 */
public class RecordReader {
    private final String[] columnNames;
    private final List<Object[]> rows;
    /**
     * Starts at -1, before the first row, so next() has to be called before any value is read.
     */
    private int row = -1;

    public RecordReader(String[] columnNames, List<Object[]> rows) {
        this.columnNames = columnNames;
        this.rows = rows;
    }

    public boolean next() {
        // Past the end, row keeps rising and next() keeps returning false.
        return ++row < rows.size();
    }

    public int findColumn(String name) {
        for (int i = 0; i < columnNames.length; i++)
            if (columnNames[i].equalsIgnoreCase(name)) return i;
        return -1;
    }

    /** Whether the current row gives the column a value (null counts as none). */
    public boolean hasValue(int index) {
        // A row shorter than the column list gives no value for its trailing columns instead of
        // throwing.
        return index < rows.get(row).length && rows.get(row)[index] != null;
    }

    public Object getValue(int index) {
        // Valid only after next() returned true; an index past the row's end throws.
        return rows.get(row)[index];
    }
}
