package DraraLix;

/**
 * The columns of the table a saved list view filters.
 */
public class FilteredView {
    private final ColumnInfo[] columns;

    public FilteredView(ColumnInfo[] columns) {
        this.columns = columns;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public ColumnInfo getColumn(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to getColumnCount() - 1.
        return columns[index];
    }
}
