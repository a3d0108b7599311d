package DraraLix;

import java.util.ArrayList;

/**
 * One side of a comparison as the pushdown reads it: for a column, its definition and the name
 * it is sent under; for a value, its text, and the texts of an IN list.
 */
public class FieldInfo {
    public String value;
    /**
     * Starts empty, so readers can go through the IN list without a null check; a single value is
     * in value instead.
     */
    public ArrayList<String> values = new ArrayList<String>();
    public ColumnInfo column;

    public ColumnInfo getColumn() {
        return column;
    }
}
