package DraraLix;

/**
 * L_NEXT_WEEK: the week after the current one,
 * from the midnight that starts it to the one that ends it.
 */
class NextWeekLiteral extends DateLiteral {

    public NextWeekLiteral(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "NEXT_WEEK";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();
        // Back to the day whose getDayOfWeek is 0, then 7 days on. A value of 3 gives 4 days
        // ahead.
        now.addDays(-1 * now.getDayOfWeek() + 7);
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();
        // Seven days after the start; the time of day is dropped below as for the start.
        now.addDays(-1 * now.getDayOfWeek() + 14);
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }
}
