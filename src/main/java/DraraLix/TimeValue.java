package DraraLix;

import java.sql.Time;
import java.time.LocalTime;

/**
 * A time of day without a date.
 */
public class TimeValue {
    private final LocalTime time;

    private TimeValue(LocalTime time) {
        this.time = time;
    }

    /** The fraction is the part of the second in ticks (100 ns, 0 to 9999999). */
    public static TimeValue of(int hour, int minute, int second, int fraction) {
        // Ticks are 100 ns, so a fraction of 5000000 is 500000000 ns, half a second.
        return new TimeValue(LocalTime.of(hour, minute, second, fraction * 100));
    }

    /** The time formatted with a CalendarDate pattern; no pattern gives HH:mm:ss. */
    public String format(String pattern) {
        // The date 1/1/1 only carries the time; the nanoseconds go back to ticks by dividing by
        // 100.
        CalendarDate date = new CalendarDate(1, 1, 1, time.getHour(), time.getMinute(), time.getSecond(), time.getNano() / 100);
        date.setKind(2);
        return date.format(pattern);
    }

    /** The time as a java.sql.Time (to the millisecond). */
    public Time toSqlTime() {
        Time t = Time.valueOf(time);
        // Time.valueOf drops the fraction of the second, so milliseconds are added back: 250000000
        // ns adds 250 ms.
        t.setTime(t.getTime() + time.getNano() / 1000000);
        return t;
    }
}
