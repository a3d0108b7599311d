/*
 * Implements OCTET_LENGTH: returns the byte length of the argument's string form, or null for a
 * null argument.
 */
package DraraLix;

import java.sql.Types;

public class OctetLengthFunction extends BaseFunction
{
	public OctetLengthFunction()
	{
		super("OCTET_LENGTH", Types.INTEGER, 1, 1);
	}
	
	@Override
	public Object evaluate(EvaluationContext ctx, Object[] args) throws Exception
	{
		checkArgumentCount(args);
		
		if (isNullValue(args[0]))
		{
			return null;
		}
		
		String strValue = converter.asString(args[0], "");
		Object len;
		
		try
		{	
			len = OAuthUtil.byteLength(strValue);
		}
		catch(Exception ex)
		{
			// Any failure while measuring is reported as an unsupported conversion that names the
			// argument's class.
			throw ErrorFactory.create("Function", ErrorFactory.format("It doesn't support to convert the '{0}' to '{1}'.", new Object[] { args[0].getClass().toString(), "BINARY" }), new Object[0]);
		}
		
		return len;
	}
	
}
