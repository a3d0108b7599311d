package DraraLix;

/**
 * L_TODAY: the current day,
 * from the midnight that starts it to the one that ends it.
 */
class TodayFunction extends DateLiteral {

  public TodayFunction(ConfigContext context) {
    super(context);
  }

  @Override
  public String getName() {

    return "TODAY";
  }

  @Override
  public LiteralValue getStart() {

    // Start is midnight of the current day.
    CalendarDate now = new CalendarDate();
    CalendarDate today =
        new CalendarDate(now.getYear(), now.getMonth(),
            now.getDay(), 0, 0, 0);

    return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(today));
  }

  /**
   * Returns the tomorrow.
   *
   * @return tomorrow.
   */
  @Override
  public LiteralValue getEnd() {

    CalendarDate now = new CalendarDate();
    // Adding the day before truncating gives midnight of the next day, so month and year rollover
    // are handled by the date type.
    now.addDays(1);

    CalendarDate tomorrow =
        new CalendarDate(now.getYear(), now.getMonth(),
            now.getDay(), 0, 0, 0);

    return new LiteralValue(ValueType.DATETIME, context.getDateConverter().convert(tomorrow));
  }

}
