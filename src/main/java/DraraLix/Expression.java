package DraraLix;

/**
 * Base of the nodes of a parsed SQL expression. QueryParser builds the tree, FilterPushdown and
 * SalesloftRequest push what they can of it into the request URL, and ExpressionEvaluator
 * evaluates the same nodes per row for what is left.
 */
public abstract class Expression {

    /** The name the expression's value is given in a result (AS alias), or null. */
    public String getAlias() {
        // This is null by default; subclasses that carry an AS alias override it.
        return null;
    }
}
