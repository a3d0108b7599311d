package DraraLix;

/**
 * Replaces a comparison of a value with a date literal (CreatedAt = L_TODAY, CreatedAt &gt;
 * L_LAST_N_WEEKS(2) ...; the literal written with or without parentheses) by comparisons with
 * the literal's range [start, end), as DateLiteralRegistry finds it: = is start &lt;= x &lt; end,
 * &lt;&gt; is outside it, &gt; is x &gt;= end, &gt;= is x &gt;= start, &lt; is x &lt; start and
 * &lt;= is x &lt; end. The range pushes down as two bounds where the column allows them.
 */
class DateLiteralRewriter extends ExpressionTreeRewriter {
    private final ConfigContext config;

    DateLiteralRewriter(ConfigContext config) {
        this.config = config;
    }

    @Override
    protected Expression rewriteExpression(Expression value) throws Exception {
        if (value instanceof CompareExpr) {
            CompareExpr c = (CompareExpr) value;
            Expression right = c.getRight();
            // A literal written without parentheses parses as a field name. Turning it into a call
            // with no arguments lets L_TODAY and L_TODAY() be looked up alike.
            if (right instanceof FieldRef)
                right = new FunctionCall(((FieldRef) right).getName(), new ArgList<Expression>());
            // A right side that is not a call, or a call the registry does not know, leaves the
            // comparison to the base rewriter.
            DateLiteral literal = right instanceof FunctionCall ? DateLiteralRegistry.findHandler((FunctionCall) right, config) : null;
            if (literal != null) {
                Expression x = c.getLeft();
                switch (c.getOperator()) {
                    case EQUAL:
                        return new BinaryExpr(new CompareExpr(x, FilterOperator.BIGGER_EQUAL, literal.getStart()), LogicalOperator.And,
                                new CompareExpr(x, FilterOperator.SMALLER, literal.getEnd()));
                    case NOT_EQUAL:
                        return new BinaryExpr(new CompareExpr(x, FilterOperator.SMALLER, literal.getStart()), LogicalOperator.Or,
                                new CompareExpr(x, FilterOperator.BIGGER_EQUAL, literal.getEnd()));
                    case BIGGER:
                        // Since end is excluded, greater than the range means at or past its end.
                        return new CompareExpr(x, FilterOperator.BIGGER_EQUAL, literal.getEnd());
                    case BIGGER_EQUAL:
                        return new CompareExpr(x, FilterOperator.BIGGER_EQUAL, literal.getStart());
                    case SMALLER:
                        // Less than the range means before its start, which is included in the
                        // range.
                        return new CompareExpr(x, FilterOperator.SMALLER, literal.getStart());
                    case SMALLER_EQUAL:
                        // <= takes in the whole range, and end is excluded, so the bound is x <
                        // end.
                        return new CompareExpr(x, FilterOperator.SMALLER, literal.getEnd());
                    // Any other operator falls through, and the comparison goes to the base
                    // rewriter as written.
                    default:
                        break;
                }
            }
        }
        return super.rewriteExpression(value);
    }
}
