/*
 * Yields the current month as DATETIME bounds: the first of this month and the first of the next,
 * both at midnight, each converted by the context's date converter.
 */
package DraraLix;

/**
 * L_THIS_MONTH: the current month,
 * from the midnight that starts it to the one that ends it.
 */
class ThisMonthLiteral extends DateLiteral {

    public ThisMonthLiteral(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "THIS_MONTH";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();
        // Advancing before the day is dropped lets December roll into January of the next year,
        // provided addMonths carries the year.
        now.addMonths(1);
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }
}
