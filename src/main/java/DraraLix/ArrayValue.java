package DraraLix;

import java.util.List;

/**
 * An array value read for a column: the column and the array's elements.
 */
public class ArrayValue {
    private final ColumnInfo column;
    private final List<Object> elements;

    public ArrayValue(ColumnInfo column, List<Object> elements) {
        this.column = column;
        // The list is kept as given, not copied, so later changes by the caller show through
        // getElements.
        this.elements = elements;
    }

    public ColumnInfo getColumn() {
        return column;
    }

    /** The elements read for the named column; the array holds those of its own column. */
    public List<Object> getElements(String columnName) {
        return elements;
    }
}
