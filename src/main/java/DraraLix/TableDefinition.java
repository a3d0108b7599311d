package DraraLix;

/**
 * The column set of a table: its columns in order, and the table they belong to.
 */
public class TableDefinition {
    private final TableInfo table;
    private final ColumnInfo[] columns;

    public TableDefinition(TableInfo table, ColumnInfo[] columns) {
        this.table = table;
        this.columns = columns;
    }

    /** The column of that name (any case). */
    public ColumnInfo findColumn(String name) throws ConnectorException {
        // The first match in any case wins; no match throws rather than returning null.
        for (ColumnInfo column : columns)
            if (column.getName().equalsIgnoreCase(name)) return column;
        throw new ConnectorException("", "The column '" + name + "' was not found in the table '" + table.getTableName() + "'.", null);
    }

    /**
     * index is zero-based; out of range throws ArrayIndexOutOfBoundsException.
     */
    public ColumnInfo getColumn(int index) {
        return columns[index];
    }

    public int getColumnCount() {
        return columns.length;
    }

    /**
     * The array itself, not a copy; changes to it show here.
     */
    public ColumnInfo[] getColumns() {
        return columns;
    }

    public String getName(int index) {
        return columns[index].getName();
    }

    public String getAttribute(int index, String name) {
        return columns[index].getProperty(name);
    }

    /** The table the columns belong to: its type and system flags. */
    public TableInfo getMetadata() {
        return table;
    }
}
