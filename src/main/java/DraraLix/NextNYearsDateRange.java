package DraraLix;

/**
 * <code>NextNYearsDateRange</code> provides the range for the next N years.
 */
class NextNYearsDateRange extends DateLiteral {
    /**
     * Constructs a new instance of <code>NextNYearsDateRange</code>.
     *
     * @param context The loader context.
     */
    public NextNYearsDateRange(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "NEXT_N_YEARS";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();

        // The range starts at January 1 of next year at midnight. Example: in 2024 it starts at
        // 2025-01-01 00:00.
        now.addYears(1);

        CalendarDate date = new CalendarDate(now.getYear(), 1, 1, 0, 0, 0);
        // The date is passed through the context converter before it is returned.
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();

        // The end is January 1 of the year count years after the start. Example: in 2024 with a
        // count of 2, it ends at 2027-01-01.
        now.addYears(1 + count);

        CalendarDate date = new CalendarDate(now.getYear(), 1, 1, 0, 0, 0);

        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

}
