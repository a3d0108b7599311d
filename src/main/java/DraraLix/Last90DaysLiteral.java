/*
 * Gives the LAST_90_DAYS date literal its bounds: each is a local midnight built from the current
 * CalendarDate and turned into a DATETIME value by the context's date converter.
 */
package DraraLix;

/**
 * L_LAST_90_DAYS: the 90 days before today,
 * from the midnight that starts it to the one that ends it.
 */
class Last90DaysLiteral extends DateLiteral {

    public Last90DaysLiteral(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "LAST_90_DAYS";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();
        now.addDays(-90);
        // Rebuilding from year, month and day drops the time of day, so a call at 15:00 starts the
        // range at 00:00 ninety days back.
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }
}
