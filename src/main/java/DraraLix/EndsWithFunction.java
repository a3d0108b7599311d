/*
 * ENDSWITH takes exactly two arguments and returns 1 when the first ends with the second, else 0.
 * A null in either argument gives 0.
 */
package DraraLix;

import java.sql.Types;

/**
 * ENDSWITH function
 */
public class EndsWithFunction extends BaseFunction {

	/**
	 * Default constructor
	 */
	public EndsWithFunction() {

		super("ENDSWITH", Types.INTEGER, 2, 2);

	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] arguments) throws Exception {

		checkArgumentCount(arguments);

		if (isNullValue(arguments[0]) || isNullValue(arguments[1])) {

			return 0;

		}

		String value = converter.asString(arguments[0], "");

		String compare = converter.asString(arguments[1], "");

		if (context.isCaseSensitive()) {

			return value.endsWith(compare) ? 1 : 0;

		} else {

			// A match after either lower- or upper-case folding counts, so values that differ only
			// in case match.
			boolean lowerEndsWith = value.toLowerCase().endsWith(compare.toLowerCase());

			boolean upperEndsWith = value.toUpperCase().endsWith(compare.toUpperCase());

			return (lowerEndsWith || upperEndsWith) ? 1 : 0;

		}

	}

}
