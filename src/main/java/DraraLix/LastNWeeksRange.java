package DraraLix;

/**
 * This class represents a relative date range in the last N weeks.
 *
 */
class LastNWeeksRange extends DateLiteral 
{

	public LastNWeeksRange(ConfigContext configContext) 
	{
		super(configContext);
	}

	@Override
	public String getName() 
	{
		return "LAST_N_WEEKS";
	}

	/**
	 * Start of the week N weeks back, at midnight. For example, with getDayOfWeek() = 3 and count
	 * = 2, the date moves back 3 + 14 = 17 days.
	 */
	@Override
	public LiteralValue getStart() 
	{
		CalendarDate calendarDate = new CalendarDate();
		// Start of the week N weeks back.
		calendarDate.addDays(-1 * (calendarDate.getDayOfWeek() + 7 * count));
		CalendarDate calendarStartDate = new CalendarDate(calendarDate.getYear(), calendarDate.getMonth(), calendarDate.getDay(), 0, 0, 0);

		return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(calendarStartDate));
	}

	/**
	 * Midnight at the start of the current week, so the range covers only the N whole previous
	 * weeks.
	 */
	@Override
	public LiteralValue getEnd() 
	{
		CalendarDate calendarDate = new CalendarDate();
		// Start of the current week.
		calendarDate.addDays(-1 * calendarDate.getDayOfWeek());
		CalendarDate calendarStartDate = new CalendarDate(calendarDate.getYear(), calendarDate.getMonth(), calendarDate.getDay(), 0, 0, 0);
		return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(calendarStartDate));
	}
	
}
