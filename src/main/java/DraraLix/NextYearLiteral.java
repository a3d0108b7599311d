package DraraLix;

/**
 * L_NEXT_YEAR: the year after the current one,
 * from the midnight that starts it to the one that ends it.
 */
class NextYearLiteral extends DateLiteral {

    public NextYearLiteral(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "NEXT_YEAR";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();
        // Only the year is kept, so the start is month 1 day 1 of next year whatever today is.
        now.addYears(1);
        CalendarDate date = new CalendarDate(now.getYear(), 1, 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();
        // Two years ahead, so the range covers exactly the next calendar year.
        now.addYears(2);
        CalendarDate date = new CalendarDate(now.getYear(), 1, 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }
}
