/*
 * Walks a query's expression tree through the inherited ExpressionTreeRewriter hooks and swaps
 * parts it can settle ahead of time for literal values. Function calls and parameter and variable
 * references go through evaluateConstant, which asks the connection's resolver whether the
 * expression is constant and, if so, evaluates it against one row context that getRowContext
 * builds lazily and shares among all calls. An EXISTS in the select list is settled by running its
 * subquery on the connection. Anything not settled is handed to the base rewriter unchanged.
 */
package DraraLix;

/**
 * Pre-evaluates constant expressions so that they can be replaced by literals.
 */
public class SalesloftExpressionEvaluator extends ExpressionTreeRewriter {
    private final DbConnection connection;
    /**
     * Created on first use by getRowContext and reused for every later evaluation by this
     * instance.
     */
    private RowContext context;
    /**
     * Fetched once from the connection at construction; evaluateConstant asks it for a resolver
     * per expression.
     */
    private ResolverFactory resolverFactory;

    public SalesloftExpressionEvaluator(DbConnection connection) {
        this.connection = connection;
        resolverFactory = connection.getResolverFactory();
    }

    @Override
    protected Expression rewriteExpression(Expression value) throws Exception {
        if (value instanceof FunctionCall || value instanceof ParameterReference || value instanceof VariableReference) {
            // A null literal means the expression could not be settled, so it falls through to the
            // base rewrite.
            LiteralValue literal = evaluateConstant(value);
            if (literal != null) {
                return literal;
            }
        } else if (value instanceof ExistsExpression && position == ClausePosition.COLUMNS) {
            // Only an EXISTS in the select list is executed; in other clauses it is left to the
            // base rewriter.
            SelectQuery subquery = ((ExistsExpression) value).getSubquery();
            if (subquery != null) {
                try {
                    // A subquery that fails validation is never executed.
                    QueryValidator.validate(subquery);
                } catch (Exception ex) {
                    return super.rewriteExpression(value);
                }

                // Run the subquery and replace it by whether it returned a row
                SqlBuilder builder = SqlBuilder.getDefault();
                String sql = builder.build(subquery);
                // The subquery is turned back into SQL with the default builder and prepared on
                // the same connection.
                PreparedQuery statement = new StatementFactory().create(connection, 1, sql);
                ResultSet rs = null;
                try {
                    rs = statement.execute(null);
                    // Only whether a first row exists is read, giving a BOOLEAN literal of true or
                    // false.
                    if (rs.next())
                        return new LiteralValue(ValueType.BOOLEAN, "true");
                    else
                        return new LiteralValue(ValueType.BOOLEAN, "false");
                } finally {
                    // Close errors are swallowed so they cannot replace the literal being
                    // returned.
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        return super.rewriteExpression(value);
    }

    @Override
    protected SelectColumn rewriteSelect(SelectColumn select) throws Exception {
        if (position == ClausePosition.COLUMNS) {
            if (select instanceof AliasedColumn) {
                AliasedColumn aliased = (AliasedColumn) select;
                Expression value = aliased.getExpression();
                // Only function- and EXISTS-valued aliased columns are rewritten, and the alias is kept.
                if (value instanceof FunctionCall || value instanceof ExistsExpression) {
                    // The alias is kept by wrapping the rewritten expression in a new
                    // AliasedColumn.
                    return new AliasedColumn(aliased.getQualifier(), aliased.getName(), rewriteExpression(value));
                }
            } else if (select instanceof FunctionCall || select instanceof ParameterReference || select instanceof CompoundExpression) {
                // Bare select columns also accept CompoundExpression, which rewriteExpression does
                // not try; a settled value becomes a ConstantColumn under the column's alias.
                LiteralValue literal = evaluateConstant(select);
                if (literal != null) {
                    return new ConstantColumn(select.getAlias(), literal);
                }
            }
        }
        return super.rewriteSelect(select);
    }

    private LiteralValue evaluateConstant(Expression value) throws Exception {
        // Returns null whenever the expression is not constant or any step fails.
        ExpressionResolver resolver = resolverFactory.getResolver(value);
        boolean canOptimize = false;
        if (value instanceof FunctionCall) {
            CallContext callContext = null;
            try {
                // A failure to get the call context leaves it null, which blocks optimizing.
                callContext = resolver.getCallContext(getRowContext());
            } catch (Exception ex) {
                // Without a call context the expression is not optimized
            }
            // A function qualifies only when it is neither aggregate nor volatile and its resolver
            // reports it constant.
            canOptimize = (callContext != null && !callContext.isAggregate() && !callContext.isVolatile() && resolver.isConstant());
        } else {
            canOptimize = (value instanceof ParameterReference || value instanceof VariableReference || value instanceof CompoundExpression) && resolver.isConstant();
        }
        if (canOptimize) {
            Object constant = null;
            try {
                if (value instanceof FunctionCall) {
                    FunctionCall call = (FunctionCall) value;
                    // A no-argument function whose name is a row-context variable takes that
                    // variable's value; if the value is null, the resolver evaluates the call
                    // instead.
                    if (call.getArguments().size() == 0 && getRowContext().getVariables().containsKey(call.getName())) {
                        constant = getRowContext().getVariables().get(call.getName());
                    }
                }
                if (constant == null)
                    constant = resolver.evaluate(getRowContext(), null);

                TypeInfo type = resolver.getType(getRowContext());
                TypeInfo enumType = null;

                // The enum type is passed only for EnumResolver results and stays null otherwise.
                if (resolver instanceof EnumResolver)
                    enumType = type;

                // The literal carries the resolved base type and the connection's type settings.
                return new LiteralValue(new TypedValue(type.baseType, constant, connection.getTypeSettings(), enumType));
            } catch (Exception ex) {
                //nothing to do here, fall back to not optimizing
            }
        }
        return null;
    }

    private RowContext getRowContext() {
        if (context == null) {
            // Built from the connection and the inherited source field on the first call only.
            context = new DefaultRowContext(connection, source, null);
        }
        return context;
    }
}
