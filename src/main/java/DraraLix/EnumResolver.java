package DraraLix;

/**
 * The resolver of an expression whose values are the names of an enumeration; a constant folded
 * from it keeps its type as the enum type. ResolverFactory gives none, as no column here is one.
 */
class EnumResolver extends ExpressionResolver {

    /**
     * This class adds nothing to ExpressionResolver; only its type marks the expression as
     * enum-valued.
     */
    EnumResolver(Expression expression) {
        super(expression);
    }
}
