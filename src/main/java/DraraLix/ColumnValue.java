package DraraLix;

/**
 * One column of a row change as RowFilter takes it: the column name, its value as text and its
 * java.sql.Types code. RowFilter's parameters are ColumnValues too, named "_0", "_1" ...
 */
public class ColumnValue {
    public final String name;
    public final String value;
    public final int type;

    public ColumnValue(String name, String value, int type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
