package DraraLix;

/**
 * Turns the columns a table definition gives into the result columns of a system table: the
 * name and type of each, in order.
 */
final class ColumnConverter {
    private ColumnConverter() {
    }

    public static ColumnInfo[] toFields(ColumnInfo[] columns) {
        // An empty column list gives an empty array.
        ColumnInfo[] fields = new ColumnInfo[columns.length];
        for (int i = 0; i < columns.length; i++)
            fields[i] = new ColumnInfo(columns[i].getName(), columns[i].getDataTypeName());
        return fields;
    }
}
