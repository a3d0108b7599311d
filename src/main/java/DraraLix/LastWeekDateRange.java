/*
 * LAST_WEEK date literal whose start and end are midnight timestamps counted back from today,
 * converted with the context's date converter.
 */
package DraraLix;

/**
 * Date range from the start of the previous week to the start of the current week.
 */
class LastWeekDateRange extends DateLiteral {

    public LastWeekDateRange(ConfigContext owner) {
    	
        super(owner);
        
    }

    @Override
    public String getName() {
    	
        return "LAST_WEEK";
        
    }

    @Override
    public LiteralValue getStart() {
    	
        CalendarDate date = new CalendarDate();
        
        // Example: if getDayOfWeek returns 3, start goes back 10 days and end back 3 days, which
        // is seven days apart. Rebuilding the date drops the time of day.
        date.addDays(-1 * (date.getDayOfWeek() + 7));
        
        date = new CalendarDate(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
        
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
        
    }

    @Override
    public LiteralValue getEnd() {
    	
        CalendarDate date = new CalendarDate();

        date.addDays(-1 * date.getDayOfWeek());
        
        date = new CalendarDate(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
        
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
        
    }

}
