/*
 * Gives the bounds of the literal for the day before, as two DATETIME values in the form the
 * context's date converter produces. The start is the midnight a day before the fresh
 * CalendarDate's day, and the end is the midnight of that day itself.
 */
package DraraLix;

/**
 * L_YESTERDAY: the day before today,
 * from the midnight that starts it to the one that ends it.
 */
class YesterdayLiteral extends DateLiteral {

    public YesterdayLiteral(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "YESTERDAY";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();
        now.addDays(-1);
        // Only year, month and day are kept, so the hour, minute and second become zero and the
        // start lands on midnight.
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();
        // No day is subtracted here, so the end is the midnight one day after the start, where
        // yesterday ends.
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }
}
