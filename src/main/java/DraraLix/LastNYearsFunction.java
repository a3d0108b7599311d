/*
 * Defines the LAST_N_YEARS date literal as the range from January 1 of the year count years back
 * to January 1 of the current year, both at midnight. Each bound becomes a DATETIME literal
 * through the context's date converter.
 */
package DraraLix;

class LastNYearsFunction extends DateLiteral {
    public LastNYearsFunction(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "LAST_N_YEARS";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate endTime = new CalendarDate();
        // With count 3 and current year Y, the start is January 1 of Y-3 and the end is January 1
        // of Y, so the current year is left out.
        endTime.addYears(-1 * this.count);
        // Only the year of the shifted date is kept; its month and day are dropped.
        CalendarDate startTime = new CalendarDate(endTime.getYear(), 1, 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, this.context.getDateConverter().convert(startTime));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate currentTime = new CalendarDate();
        CalendarDate endTime = new CalendarDate(currentTime.getYear(), 1, 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, this.context.getDateConverter().convert(endTime));
    }
}
