package DraraLix;

/**
 * An expression that can stand in a column list: a name, an alias, and for INSERT, UPDATE and
 * EXEC the value given to the column.
 */
public abstract class SelectColumn extends Expression {
    /**
     * The name is fixed at construction. Alias and value are changed only within the package,
     * through setAlias and setValue.
     */
    protected final String name;
    protected String alias;
    /**
     * This is null in a select list. For EXEC, SessionStep casts it to ValueExpr, so it must be a
     * literal there.
     */
    protected Expression value;

    protected SelectColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    /** The value set for the column (INSERT, UPDATE, EXEC), or null in a select list. */
    public Expression getValue() {
        return value;
    }

    void setAlias(String alias) {
        this.alias = alias;
    }

    void setValue(Expression value) {
        this.value = value;
    }
}
