package DraraLix;

/**
 * One record of a request URL: the name sent, its value, the column name it stands for, and a
 * sort direction for a sort record (empty for a filter).
 */
public class ColumnDef {
    public final String name;
    public final String value;
    public final String alias;
    public final String order;

    /**
     * Values are stored as given, without checks.
     */
    public ColumnDef(String name, String value, String alias, String order) {
        this.name = name;
        this.value = value;
        this.alias = alias;
        this.order = order;
    }
}
