/*
 * Yields the current year as DATETIME bounds: January 1 at midnight of this year and of the next,
 * each converted by the context's date converter.
 */
package DraraLix;

/**
 * L_THIS_YEAR: the current year,
 * from the midnight that starts it to the one that ends it.
 */
class ThisYearLiteral extends DateLiteral {

    public ThisYearLiteral(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "THIS_YEAR";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();
        CalendarDate date = new CalendarDate(now.getYear(), 1, 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();
        // Only the advanced year is used, so for year Y the end is January 1 of Y+1, whatever
        // today's day is.
        now.addYears(1);
        CalendarDate date = new CalendarDate(now.getYear(), 1, 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }
}
