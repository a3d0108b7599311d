package DraraLix;

/**
 * L_NEXT_N_QUARTERS(n): the N quarters after the current one,
 * from the midnight that starts it to the one that ends it.
 */
class NextNQuartersLiteral extends DateLiteral {

    public NextNQuartersLiteral(ConfigContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "NEXT_N_QUARTERS";
    }

    @Override
    public LiteralValue getStart() {
        CalendarDate now = new CalendarDate();
        // Goes back to the first month of the current quarter, then 3 ahead. Month 5 gives -1 + 3
        // = 2, so month 7. Months are taken as 1 to 12.
        now.addMonths(-1 * ((now.getMonth() - 1) % 3) + 3);
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }

    @Override
    public LiteralValue getEnd() {
        CalendarDate now = new CalendarDate();
        // Adds 3 months per quarter: month 5 with count 2 gives 2 + 6 = 8, which is month 1 of the
        // next year.
        now.addMonths(-1 * ((now.getMonth() - 1) % 3) + 3 + 3 * count);
        CalendarDate date = new CalendarDate(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(date));
    }
}
