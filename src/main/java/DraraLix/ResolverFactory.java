package DraraLix;

/**
 * Stand-in for the SQL engine's resolver factory: gives the resolver of an expression.
 */
class ResolverFactory {

    ExpressionResolver getResolver(Expression expression) {
        // Each call makes a new resolver for the expression.
        return new ExpressionResolver(expression);
    }
}
