package DraraLix;

/**
 * L_NEXT_N_WEEKS(n): the N weeks after the current one,
 * from the midnight that starts it to the one that ends it.
 */
class NextNWeeksLiteral extends DateLiteral {

    public NextNWeeksLiteral(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "NEXT_N_WEEKS";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();
        // Goes back getDayOfWeek days to the week's first day, then 7 ahead. A day-of-week value
        // of 3 gives 4 days ahead.
        now.addDays(-1 * now.getDayOfWeek() + 7);
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();
        // 7 more days per week, so count 2 ends 14 days after the start.
        now.addDays(-1 * now.getDayOfWeek() + 7 + 7 * count);
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }
}
