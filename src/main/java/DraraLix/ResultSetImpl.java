package DraraLix;

import java.util.List;

/**
 * A result held in memory: its columns and its rows of values.
 */
public class ResultSetImpl implements ResultSet {
    private final ColumnInfo[] columns;
    private final List<Object[]> rows;
    private int position = -1;

    public ResultSetImpl(ColumnInfo[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public boolean next() {
        if (position < rows.size()) position++;
        return position < rows.size();
    }

    @Override
    public Object getValue(int index) {
        return rows.get(position)[index];
    }

    @Override
    public ColumnInfo[] getColumns() {
        return columns;
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
