package DraraLix;

/**
 * The Class LastNQuartersRange.
 */
class LastNQuartersRange extends DateLiteral {

	/**
	 * Class constructor.
	 *
	 * @param config the config
	 */
	public LastNQuartersRange(ConfigContext config) {
		super(config);
	}
	
	/** {@inheritDoc} */
	@Override
	public String getName() {
		return "LAST_N_QUARTERS";
	}
	
	/** {@inheritDoc} */
	@Override
	public LiteralValue getStart() {
		CalendarDate today = new CalendarDate();
		// This steps back to the first month of the current quarter and then a further 3 * count
		// months, e.g. month 5 with count = 2 gives -(1 + 6) = -7.
		today.addMonths(-1 * ((today.getMonth() - 1) % 3 + 3 * this.count));
		CalendarDate startDate = new CalendarDate(today.getYear(), today.getMonth(), 1, 0, 0, 0);
		return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(startDate));
	}
	
	/** {@inheritDoc} */
	@Override
	public LiteralValue getEnd() {
		CalendarDate today = new CalendarDate();
		// This steps back to the first month of the current quarter, so the range ends where the
		// current quarter starts.
		today.addMonths((today.getMonth() - 1) % 3 * -1);
		CalendarDate endDate = new CalendarDate(today.getYear(), today.getMonth(), 1, 0, 0, 0);
		return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(endDate));
	}
}
