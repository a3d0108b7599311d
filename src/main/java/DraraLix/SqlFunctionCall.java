package DraraLix;

/**
 * A function call in the SQL syntax tree: its name, its alias (null without one) and its arguments.
 */
public class SqlFunctionCall extends SqlExpression {
    private final String name;
    private final String alias;
    private final SqlExpressionList arguments;

    /**
     * arguments is kept as given, not copied, so later changes to the list show in the call.
     */
    public SqlFunctionCall(String name, String alias, SqlExpressionList arguments) {
        this.name = name;
        this.alias = alias;
        this.arguments = arguments;
    }

    /**
     * The function's name, which SqlNode requires; rewriters find calls by it.
     */
    @Override
    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public SqlExpressionList getArguments() {
        return arguments;
    }
}
