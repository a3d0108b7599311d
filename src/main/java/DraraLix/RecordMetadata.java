package DraraLix;

/**
 * The columns a batch writes: their definitions and, at the same index, their names.
 */
public class RecordMetadata {
    public final ColumnInfo[] columns;
    public final String[] columnNames;

    public RecordMetadata(ColumnInfo[] columns) {
        this.columns = columns;
        this.columnNames = new String[columns.length];
        // columnNames[i] is always the name of columns[i]; a null entry in columns throws here.
        for (int i = 0; i < columns.length; i++) columnNames[i] = columns[i].getName();
    }
}
