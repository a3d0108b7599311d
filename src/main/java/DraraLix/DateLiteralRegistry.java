/*
 * Keeps one shared list of date literal handlers, built lazily on first use. It finds the handler
 * for a function call whose name starts with "L_". findHandler strips that prefix, triggers
 * initHandlers, and compares the rest case-insensitively with each handler's name. A call with one
 * positive integer argument gets a fresh handler carrying that count.
 */
package DraraLix;

import java.util.ArrayList;

class DateLiteralRegistry
{
	private static Object lock = new Object();

	/**
	 * Null until built; it is volatile so the unlocked check in initHandlers sees a fully
	 * published list once another thread assigns it.
	 */
	protected static volatile ArrayList<DateLiteral> handlers;

	protected static void initHandlers(ConfigContext config)
	{
		// Fast path without locking; the null test is repeated inside the lock so only one thread
		// builds the list.
		if (handlers != null)
		{
			return;
		}

		String allowedLiterals = ProviderSettings.instance.getSetting(ConfigKey.AllowDateLiterals, "All");

		// An empty AllowDateLiterals setting disables literals. Any value other than "All",
		// compared case-insensitively, also leaves handlers null, so every lookup returns null.
		if (OAuthUtil.isNullOrEmpty(allowedLiterals))
		{
			return;
		}

		synchronized(lock)
		{
			if (handlers == null && OAuthUtil.equalsIgnoreCase("All", allowedLiterals))
			{
				// The list is filled before it is published, so the fast path never sees it half built.
				ArrayList<DateLiteral> handlers = new ArrayList<DateLiteral>();

				// Handlers are built with the first caller's config and shared by all later
				// callers.
				handlers.add(new YesterdayLiteral(config));
				handlers.add(new TodayFunction(config));
				handlers.add(new TomorrowRange(config));
				handlers.add(new LastWeekDateRange(config));
				handlers.add(new ThisWeekLiteral(config));
				handlers.add(new NextWeekLiteral(config));
				handlers.add(new LastMonthLiteral(config));
				handlers.add(new ThisMonthLiteral(config));
				handlers.add(new NextMonthLiteral(config));
				handlers.add(new Last90DaysLiteral(config));
				handlers.add(new Next90DaysLiteral(config));
				handlers.add(new ThisQuarterLiteral(config));
				handlers.add(new LastQuarterLiteral(config));
				handlers.add(new NextQuarterLiteral(config));
				handlers.add(new ThisYearLiteral(config));
				handlers.add(new LastYearLiteral(config));
				handlers.add(new NextYearLiteral(config));
				handlers.add(new LastNDaysLiteral(config));
				handlers.add(new NextNDaysLiteral(config));
				handlers.add(new LastNWeeksRange(config));
				handlers.add(new NextNWeeksLiteral(config));
				handlers.add(new LastNMonthsLiteral(config));
				handlers.add(new NextNMonthsLiteral(config));
				handlers.add(new LastNQuartersRange(config));
				handlers.add(new NextNQuartersLiteral(config));
				handlers.add(new LastNYearsFunction(config));
				handlers.add(new NextNYearsDateRange(config));
				DateLiteralRegistry.handlers = handlers;
			}
		}
	}

	protected static DateLiteral findHandler(FunctionCall call, ConfigContext config) throws Exception
	{
		if (call == null || call.getName() == null)
		{
			return null;
		}

		String name = call.getName();

		if (!OAuthUtil.startsWithIgnoreCase(name, "L_"))
		{
			return null;
		}

		// For example, "L_LastNDays" becomes "LastNDays" before matching.
		name = name.substring(2, name.length());

		initHandlers(config);

		if (handlers != null)
		{
			for (int i = 0; i < handlers.size(); i++)
			{
				DateLiteral handler = handlers.get(i);

				if (OAuthUtil.equalsIgnoreCase(name, handler.getName()))
				{
					ArgList<Expression> parms = call.getArguments();
					// A call without arguments gets the shared handler itself. With arguments,
					// exactly one positive INTEGER is required, so L_LastNDays(0) or a call with
					// two arguments throws.
					if (parms.size() > 0)
					{
						// Must have one integer parameter
						TypedValue value = ((Parameter) parms.get(0)).getTypedValue();
						if (parms.size() != 1 || value.getTypeCode() != java.sql.Types.INTEGER || value.asInt(0) <= 0)
						{
							throw QueryErrors.create(OAuthUtil.format("Invalid parameter in literal '{0}'", call.getName()));
						}

						// The count is written onto a handler of this call's own, so concurrent
						// callers keep their values.
						handler = handler.getClass().getDeclaredConstructor(ConfigContext.class).newInstance(config);
						handler.setCount(value.asInt(1));
					}

					return handler;
				}
			}
		}

		return null;
	}
}
