/*
 * Copies a LocalDateTime's fields into a CalendarDate, one field at a time.
 */
package DraraLix;

import java.time.LocalDateTime;

/**
 * Converts java.time values to CalendarDate.
 */
public class DateTimeConverter {

    public static CalendarDate fromLocalDateTime(LocalDateTime value) {
        // Nanoseconds divided by 100: 123456789 ns becomes 1234567.
        return new CalendarDate(value.getYear(), value.getMonthValue(), value.getDayOfMonth(), value.getHour(),
                value.getMinute(), value.getSecond(), value.getNano() / 100);
    }
}
