package DraraLix;

/**
 * L_NEXT_N_MONTHS(n): the N months after the current one,
 * from the midnight that starts it to the one that ends it.
 */
class NextNMonthsLiteral extends DateLiteral {

    public NextNMonthsLiteral(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "NEXT_N_MONTHS";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();
        // Starts on day 1 of the next month, so the current month is not counted.
        now.addMonths(1);
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();
        // In month 5 with count 2 the start is month 6 and the end is month 8, both on day 1.
        now.addMonths(1 + count);
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }
}
