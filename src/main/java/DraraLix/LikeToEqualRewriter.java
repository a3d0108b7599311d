package DraraLix;

/**
 * Rewrites LIKE comparisons whose pattern is a plain literal into EQUAL / NOT_EQUAL comparisons.
 */
public class LikeToEqualRewriter extends ExpressionTreeRewriter
{
	@Override
	protected Expression rewriteExpression(Expression b)
	throws Exception
	{
		if(b instanceof UnaryExpr)
		{
			// NOT is handled separately so that NOT LIKE 'x' can become a single NOT_EQUAL
			// comparison instead of NOT(EQUAL).
			return rewriteNot((UnaryExpr)b);
		}
		if(b instanceof SpecialExpr)
		{
			return super.rewriteExpression(b);
		}
		if(b instanceof CompareExpr)
		{
			return rewriteLike((CompareExpr)b, FilterOperator.EQUAL);
		}
		return super.rewriteExpression(b);
	}

	private Expression rewriteNot(UnaryExpr b) throws Exception
	{
		Expression inner = (Expression)b.getOperand();
		if(inner instanceof CompareExpr)
		{
			CompareExpr l = rewriteLike((CompareExpr)inner, FilterOperator.NOT_EQUAL);
			// Identity comparison: the same instance back means no rewrite took place, so the
			// original NOT node is kept.
			if(l != inner)
			{
				return l;
			}
			return b;
		}
		else
		{
			Expression result = super.rewriteExpression(inner);
			// The NOT node is rebuilt only when the inner expression actually changed.
			if(result == inner)
			{
				return b;
			}
			return new UnaryExpr(result);
		}
	}

	private CompareExpr rewriteLike(CompareExpr l, FilterOperator op)
	{
		if(l.getOperator() != FilterOperator.LIKE)
			return l;
		char[] escapeChars = singleEscapeChar(l.getEscape());
		String pattern = l.getPattern().getTypedValue().asString("");
		// Only patterns with no wildcards qualify; anything else stays a LIKE.
		if(LikePattern.classify(pattern, escapeChars) != LikePattern.Kind.Literal)
			return l;
		// Escape characters are removed, so the stored literal is the text that is matched
		// exactly.
		String literal = LikePattern.unescape(pattern, escapeChars);
		return new CompareExpr(l.getLeft(), op, withPattern(l.getPattern(), literal));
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
		TypedValue oldAmdxValue = val.getTypedValue();
		return new LiteralValue(val.getValueType(), new TypedValue(oldAmdxValue.getValueType(), literal, oldAmdxValue.getTypeSettings()));
	}

	private char[] singleEscapeChar(Parameter escape)
	{
		// With no escape given, or with one that is not a single character or that fails to
		// evaluate, backslash is used.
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
