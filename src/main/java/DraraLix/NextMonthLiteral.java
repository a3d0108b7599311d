package DraraLix;

/**
 * L_NEXT_MONTH: the month after the current one,
 * from the midnight that starts it to the one that ends it.
 */
class NextMonthLiteral extends DateLiteral {

    public NextMonthLiteral(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "NEXT_MONTH";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();
        now.addMonths(1);
        // Only year and month are kept, so day 1 is used whatever day addMonths lands on. From
        // month 12 the start is month 1 of the next year.
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();
        // Two months ahead: in month 5 the start is month 6 day 1 and the end is month 7 day 1.
        now.addMonths(2);
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }
}
