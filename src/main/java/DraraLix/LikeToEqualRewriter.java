package DraraLix;

/**
 * Rewrites LIKE comparisons whose pattern is a plain literal into EQUAL / NOT_EQUAL comparisons.
 */
public class LikeToEqualRewriter extends nsb
{
	@Override
	protected brb a(brb b)
	throws Exception
	{
		if(b instanceof crb)
		{
			// NOT is handled separately so that NOT LIKE 'x' can become a single NOT_EQUAL
			// comparison instead of NOT(EQUAL).
			return rewriteNot((crb)b);
		}
		if(b instanceof arb)
		{
			return super.a(b);
		}
		if(b instanceof irb)
		{
			return rewriteLike((irb)b, smb.EQUAL);
		}
		return super.a(b);
	}

	private brb rewriteNot(crb b) throws Exception
	{
		brb inner = (brb)b.d();
		if(inner instanceof irb)
		{
			irb l = rewriteLike((irb)inner, smb.NOT_EQUAL);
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
			brb result = super.a(inner);
			// The NOT node is rebuilt only when the inner expression actually changed.
			if(result == inner)
			{
				return b;
			}
			return new crb(result);
		}
	}

	private irb rewriteLike(irb l, smb op)
	{
		if(l.l() != smb.LIKE)
			return l;
		char[] escapeChars = singleEscapeChar(l.n());
		String pattern = l.g().b().a("");
		// Only patterns with no wildcards qualify; anything else stays a LIKE.
		if(mcf.a(pattern, escapeChars) != mcf.a.Literal)
			return l;
		// Escape characters are removed, so the stored literal is the text that is matched
		// exactly.
		String literal = mcf.b(pattern, escapeChars);
		return new irb(l.f(), op, withPattern(l.g(), literal));
	}

	private prb withPattern(prb right, String literal)
	{
		// A non-constant right-hand side is returned unchanged.
		if(!(right instanceof ytb))
		{
			return right;
		}
		ytb val = (ytb)right;
		xtb oldAmdxValue = val.b();
		return new ytb(val.e(), new xtb(oldAmdxValue.c(), literal, oldAmdxValue.e()));
	}

	private char[] singleEscapeChar(prb escape)
	{
		// With no escape given, or with one that is not a single character or that fails to
		// evaluate, backslash is used.
		if(escape == null)
			return new char[]{'\\'};
		try 
		{
			String escapeStr = escape.b().a("");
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
