package DraraLix;

/**
 * A column named in a statement built in code: alone in a condition, or with the value it is
 * set to in INSERT and UPDATE.
 */
public class SqlColumn extends FieldRef {

    public SqlColumn(String name) {
        super(name);
    }

    /**
     * The value goes in the inherited value field; a column without one is used alone in a
     * condition.
     */
    public SqlColumn(String name, Expression value) {
        super(name);
        this.value = value;
    }
}
