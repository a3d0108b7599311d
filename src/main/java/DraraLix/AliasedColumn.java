package DraraLix;

/**
 * A select-list expression given a name: [qualifier.]name stands for the expression.
 */
class AliasedColumn extends SelectColumn {
    private final String qualifier;
    private final Expression expression;

    AliasedColumn(String qualifier, String name, Expression expression) {
        super(name);
        // The alias is the given name, so the expression is found under that name.
        setAlias(name);
        this.qualifier = qualifier;
        this.expression = expression;
    }

    String getQualifier() {
        return qualifier;
    }

    Expression getExpression() {
        return expression;
    }
}
