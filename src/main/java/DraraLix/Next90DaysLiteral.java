/*
 * Gives NEXT_90_DAYS as two DATETIME values, each turned into a literal by the context's date
 * converter.
 */
package DraraLix;

/**
 * L_NEXT_90_DAYS: the 90 days after today,
 * from the midnight that starts it to the one that ends it.
 */
class Next90DaysLiteral extends DateLiteral {

    public Next90DaysLiteral(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "NEXT_90_DAYS";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();
        now.addDays(1);
        // Building the date from only the year, month and day drops the time of day, so the bound
        // falls at midnight.
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();
        // For example, if today is June 1, the start is June 2 at 00:00 and the end is August 31
        // at 00:00.
        now.addDays(91);
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }
}
