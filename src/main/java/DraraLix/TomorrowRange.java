/*
 * Gives the TOMORROW date literal as a range that runs from midnight of the next day to midnight
 * of the day after. The context's date converter turns both ends into DATETIME values.
 */
package DraraLix;

/**
 * The Class TomorrowRange.
 */
class TomorrowRange extends DateLiteral {

	/**
	 * Class constructor.
	 *
	 * @param config the config
	 */
	public TomorrowRange(ConfigContext config) {
		super(config);

	}
	
	/** {@inheritDoc} */
	@Override
	public String getName() {
		return "TOMORROW";
	}
	
	/** {@inheritDoc} */
	@Override
	public LiteralValue getStart() {
		CalendarDate startDate = new CalendarDate();
		startDate.addDays(1);
		// Rebuilding the date from year, month and day drops the time of day, so 14:30 on the 5th
		// becomes 00:00 on the 6th.
		CalendarDate tomorrow = new CalendarDate(startDate.getYear(), startDate.getMonth(), startDate.getDay(), 0, 0, 0);
		return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(tomorrow));
	}
	
	/** {@inheritDoc} */
	@Override
	public LiteralValue getEnd() {
		CalendarDate endDate = new CalendarDate();
		endDate.addDays(2);
		CalendarDate endOfTomorrow = new CalendarDate(endDate.getYear(), endDate.getMonth(), endDate.getDay(), 0, 0, 0);
		return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(endOfTomorrow));
	}
}
