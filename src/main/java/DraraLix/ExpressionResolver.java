package DraraLix;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the SQL engine's resolver of one expression, over ExpressionEvaluator: a function
 * call is resolved by name among the functions registered there; an expression is constant when
 * no part of it reads a column; its value and type are those ExpressionEvaluator gives.
 */
class ExpressionResolver {
    private final Expression expression;

    ExpressionResolver(Expression expression) {
        this.expression = expression;
    }

    /** How the function call is evaluated; fails when no function has the call's name. */
    CallContext getCallContext(RowContext context) throws ConnectorException {
        // Only a FunctionCall expression may be given here; the cast fails for any other.
        String name = ((FunctionCall) expression).getName();
        if (!ExpressionEvaluator.isFunction(name))
            throw ErrorFactory.create(393220, ErrorSource.SQL, "The function {0} is not supported.", name);
        return new CallContext();
    }

    boolean isConstant() {
        return isConstant(expression);
    }

    private static boolean isConstant(Expression e) {
        // Parameters and variables read no column, so they count as constant.
        if (e instanceof ValueExpr || e instanceof ParameterReference || e instanceof VariableReference)
            return true;
        if (e instanceof CompoundExpression)
            return isConstant(((CompoundExpression) e).left) && isConstant(((CompoundExpression) e).right);
        if (e instanceof FunctionCall) {
            for (Expression argument : ((FunctionCall) e).getArguments())
                if (!isConstant(argument))
                    return false;
            return true;
        }
        // Any other node, such as a column reference, makes the expression not constant.
        return false;
    }

    /** The value for the row (null: no row); a parameter or variable reference reads the context's variable. */
    Object evaluate(RowContext context, Map<String, ?> row) throws ConnectorException {
        if (expression instanceof ParameterReference || expression instanceof VariableReference)
            return context.getVariables().get(((SelectColumn) expression).getName());
        // With no row, evaluation still gets a map, an empty one.
        return ExpressionEvaluator.evaluate(expression, row == null ? Collections.<String, Object>emptyMap() : row);
    }

    /** The type of the value, as TypedValueFactory gives it. */
    TypeInfo getType(RowContext context) throws ConnectorException {
        // The type comes from the value computed with no row.
        return new TypeInfo(TypedValueFactory.create(evaluate(context, null)).getValueType());
    }
}
