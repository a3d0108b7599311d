/*
 * Implements JSON_EXTRACT: builds a query over the first argument, a JsonCursor or JSON string,
 * and applies the path given in the second.
 */
package DraraLix;

import java.sql.Types;

public class JsonExtractFunction extends BaseFunction
{
	public JsonExtractFunction()
	{
		super("JSON_EXTRACT", Types.VARCHAR, 2, 2);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] args) throws Exception
	{
		checkArgumentCount(args);

		try
		{
			// A null document gives null. Any exception is logged at level 3 when a logger exists
			// and also yields null instead of failing.
			JsonQueryBuilder builder =
				args[0] instanceof JsonCursor ?
					JsonQueryBuilder.wrap((JsonCursor)args[0]) :
					(args[0] == null ? null : JsonQueryBuilder.create((String)args[0]));

			return builder == null ? null : builder.build((String)args[1]);
		}
		catch (Exception e)
		{
			if (context.getConnection() != null && context.getConnection().getLogger() != null)
			{
				context.getConnection().getLogger().log(3, LogCategory.FUNCTION, "{0}: {1}", "JSON_EXTRACT", OAuthUtil.getExceptionMessage(e));
			}
			return null;
		}
	}

}
