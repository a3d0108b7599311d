package DraraLix;

/**
 * L_THIS_WEEK: the current week (Sunday to Saturday),
 * from the midnight that starts it to the one that ends it.
 */
class ThisWeekLiteral extends DateLiteral {

    public ThisWeekLiteral(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "THIS_WEEK";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();
        // With Sunday as day 0, subtracting the day of the week lands on Sunday; on a Wednesday,
        // three days back.
        now.addDays(-1 * now.getDayOfWeek());
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();
        // Seven days after that Sunday is the next Sunday, whose midnight ends the week.
        now.addDays(-1 * now.getDayOfWeek() + 7);
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }
}
