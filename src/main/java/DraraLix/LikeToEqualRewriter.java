/*
 * Walks an expression tree, checking each node's type. A NOT node goes to rewriteNot and a
 * comparison goes to rewriteLike. rewriteLike asks LikePattern whether the pattern is literal, and
 * withPattern rebuilds the right-hand parameter with the unescaped text.
 */
package DraraLix;

/**
 * Rewrites LIKE comparisons whose pattern is a plain literal into EQUAL / NOT_EQUAL comparisons.
 */
public class LikeToEqualRewriter extends ExpressionTreeRewriter
{
	@Override
	protected Expression rewriteExpression(Expression expression)
	throws Exception
	{
		if(expression instanceof UnaryExpr)
		{
			// A NOT is handled here so that a LIKE directly inside it becomes one NOT_EQUAL
			// comparison, with the UnaryExpr dropped.
			return rewriteNot((UnaryExpr)expression);
		}
		if(expression instanceof SpecialExpr)
		{
			// SpecialExpr nodes go to the base rewriter and never reach rewriteLike.
			return super.rewriteExpression(expression);
		}
		if(expression instanceof CompareExpr)
		{
			return rewriteLike((CompareExpr)expression, FilterOperator.EQUAL);
		}
		return super.rewriteExpression(expression);
	}

	private Expression rewriteNot(UnaryExpr not) throws Exception
	{
		Expression inner = not.getOperand();
		if(inner instanceof CompareExpr)
		{
			CompareExpr rewritten = rewriteLike((CompareExpr)inner, FilterOperator.NOT_EQUAL);
			// rewriteLike returns the same object when it changes nothing, so a reference check
			// tells whether to keep the original NOT.
			if(rewritten != inner)
			{
				return rewritten;
			}
			return not;
		}
		else
		{
			Expression result = super.rewriteExpression(inner);
			// A new UnaryExpr is built only when the operand changed, so unchanged subtrees stay
			// shared.
			if(result == inner)
			{
				return not;
			}
			return new UnaryExpr(result);
		}
	}

	private CompareExpr rewriteLike(CompareExpr compare, FilterOperator op)
	{
		if(compare.getOperator() != FilterOperator.LIKE)
			return compare;
		char[] escapeChars = singleEscapeChar(compare.getEscape());
		String pattern = compare.getPattern().getTypedValue().asString("");
		// Any pattern not classified as Literal leaves the LIKE comparison as it was.
		if(LikePattern.classify(pattern, escapeChars) != LikePattern.Kind.Literal)
			return compare;
		String literal = LikePattern.unescape(pattern, escapeChars);
		return new CompareExpr(compare.getLeft(), op, withPattern(compare.getPattern(), literal));
	}

	private Parameter withPattern(Parameter right, String literal)
	{
		// A non-constant right-hand side (a literal of the query text or a bound parameter) is
		// returned unchanged unless escape characters were taken out; then it is the literal.
		if(!(right instanceof LiteralValue))
		{
			return literal.equals(right.getTypedValue().asString("")) ? right : new ValueExpr(literal, java.sql.Types.VARCHAR);
		}
		LiteralValue val = (LiteralValue)right;
		TypedValue oldValue = val.getTypedValue();
		// A constant keeps its value type and type settings; only its text is replaced by the
		// unescaped literal.
		return new LiteralValue(val.getValueType(), new TypedValue(oldValue.getValueType(), literal, oldValue.getTypeSettings()));
	}

	/**
	 * A null escape, one that is not exactly one character, or one that throws when read falls
	 * back to backslash; for example, ESCAPE '!' gives {'!'}.
	 */
	private char[] singleEscapeChar(Parameter escape)
	{
		if(escape == null)
			return new char[]{'\\'};
		try 
		{
			String escapeStr = escape.getTypedValue().asString("");
			if(escapeStr.length() != 1)
				return new char[]{'\\'};
			return new char[]{escapeStr.charAt(0)};
		}
		catch(Exception e)
		{
			return new char[]{'\\'};
		}
	}
}
