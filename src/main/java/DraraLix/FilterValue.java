package DraraLix;

/**
 * A filter or field entry of a request: the name sent, its value, the operator and the column.
 */
public class FilterValue {
    private String name;
    private String value;
    private FilterOperator operator;
    private ColumnInfo column;

    /**
     * For filling through setters; until then every field, and the operator, is null.
     */
    public FilterValue() {
    }

    /**
     * The operator is set only through this constructor; no setter exists for it.
     */
    public FilterValue(String name, String value, FilterOperator operator, ColumnInfo column) {
        this.name = name;
        this.value = value;
        this.operator = operator;
        this.column = column;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ColumnInfo getColumn() {
        return column;
    }

    public void setColumn(ColumnInfo column) {
        this.column = column;
    }
}
