/*
 * A string function that escapes the given value as an identifier and ignores args.
 */
package DraraLix;

public class IdentifierQuoter extends StringFunctionBase implements StringFunction {
	/** {@inheritDoc} */
	@Override public String quoteIdentifier(String value, String[] args) throws ConnectorException { return OAuthUtil.escapeIdentifier(value); }
}
