package DraraLix;

/**
 * L_LAST_N_DAYS(n): the N days before today,
 * from the midnight that starts it to the one that ends it.
 */
class LastNDaysLiteral extends DateLiteral {

    public LastNDaysLiteral(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "LAST_N_DAYS";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();
        // count is the N. With N = 7, the start is the midnight seven days before today.
        now.addDays(-1 * count);
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();
        // The end is today's midnight, so today is excluded. With N = 0, start and end are the
        // same instant.
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }
}
