package DraraLix;

import java.sql.Types;

/**
 * CURRENT_TIME function. Returns the current time; the returned type depends on the
 * UseRSBTime connection property.
 */
public class CurrentTimeFunction extends BaseFunction {

  public CurrentTimeFunction() {
    // Registers CURRENT_TIME with return type TIME and zero required and maximum arguments.
    super("CURRENT_TIME", Types.TIME, 0, 0);
  }

  @Override
  public Object evaluate(EvaluationContext context, Object[] args) throws Exception {

    checkArgumentCount(args);

    CalendarDate calendar = CalendarDate.now();

    // With UseRSBTime set, a time-only value is returned; otherwise a date of 1/1/1 carries the
    // time of day.
    if (evaluateBoolean(context.getProperties(), ConfigKey.UseRSBTime, false)) {
      return TimeValue.of(calendar.getHour(), calendar.getMinute(), 
          calendar.getSecond(), calendar.getFraction());
    }

    CalendarDate time = new CalendarDate(1, 1, 1, calendar.getHour(), calendar.getMinute(), 
        calendar.getSecond(), calendar.getFraction());
    // Kind 2 tags the returned date with a particular kind.
    time.setKind(2);
    return time;
  }
}
