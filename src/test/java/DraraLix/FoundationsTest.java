/*
 * Checks CalendarDate's tick arithmetic, parsing, kinds, formatting and month arithmetic, and
 * AttributeSet's multi-valued attributes, counts and name patterns. The dates are fixed, so
 * results do not depend on the day the tests run.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class FoundationsTest {

    @Test
    void ticksCountFromYearOneAndDatesReadTheWallClockAsUtc() {
        CalendarDate epoch = new CalendarDate(new Date(0));
        // Ticks are 100 ns units from 0001-01-01: the 719,162 days before 1970 times
        // 864,000,000,000 ticks a day give 621,355,968,000,000,000.
        assertEquals(621355968000000000L, epoch.getTicks());
        assertEquals(0L, new CalendarDate(1, 1, 1, 0, 0, 0).getTicks());
        CalendarDate d = new CalendarDate(2024, 3, 1, 12, 30, 15, 1234567);
        // toDate keeps only milliseconds, 10,000 ticks each, so the round trip drops the last four
        // digits of the ticks; here the fraction 1,234,567 becomes 1,230,000.
        assertEquals(d.getTicks() / 10000 * 10000, new CalendarDate(d.toDate()).getTicks());
        // The seventh constructor argument is in ticks, so 1,234,567 ticks are 123,456,700 ns.
        assertEquals(123456700, d.getNanos());
    }

    @Test
    void parseConvertsOffsetsAndSetsKindFromWhatTheTextHolds() throws Exception {
        CalendarDate utc = CalendarDate.parse("2024-01-31T10:00:00.5+02:00", false, true);
        // The +02:00 offset is converted, so 10:00 local becomes 08:00 UTC, and the .5 second
        // prints as six fraction digits.
        assertEquals("2024-01-31T08:00:00.500000Z", utc.format("yyyy-MM-dd'T'HH:mm:ss.ffffffZ"));
        assertEquals(0, utc.getKind());
        // Kind follows the text: 0 for a full timestamp with offset, 1 for a date alone, 2 for a
        // time alone.
        assertEquals(1, CalendarDate.parse("2024-01-05", false, true).getKind());
        CalendarDate time = CalendarDate.parse("10:30 PM", "en-US");
        assertEquals(2, time.getKind());
        // "10:30 PM" read in en-US gives hour 22.
        assertEquals(22, time.getHour());
        assertEquals("2024-02-29", CalendarDate.format("2024-02-29", false, true));
        assertThrows(ConnectorException.class, () -> CalendarDate.parse("2024-02-30"));
        // parseExact requires the text to match the pattern; an ISO date does not fit dd.MM.yyyy.
        assertThrows(ConnectorException.class, () -> CalendarDate.parseExact("2024-01-31", "dd.MM.yyyy"));
        assertEquals(31, CalendarDate.parseExact("31.01.2024 13:05", "dd.MM.yyyy HH:mm").getDay());
    }

    @Test
    void addMonthsKeepsTheLastDayOfAShorterMonth() {
        CalendarDate d = new CalendarDate(2024, 1, 31, 8, 0, 0);
        // January 31 plus one month is clamped to February 29 in the leap year 2024.
        d.addMonths(1);
        assertEquals("2024-02-29T08:00:00", d.toString());
        // Plus one year gives 2025-02-28, the last day of a non-leap February.
        d.addYears(1);
        assertEquals(28, d.getDay());
        // 28 days before 2025-02-28 is 2025-01-31, in a 31-day month.
        d.addDays(-28);
        assertEquals(31, d.getDaysInMonth());
        assertEquals(5, d.getDayOfWeek()); // 2025-01-31 is a Friday; Sunday is 0
    }

    @Test
    void attributeSetHoldsSeveralValuesButReadsOnlyOneAsAValue() throws Exception {
        AttributeSet s = new AttributeSet();
        // Index 0 and index 1 give one name two values, which the following checks read back.
        s.setValueAt("info:value", "a", 0);
        s.setValueAt("info:value", "b", 1);
        s.set("other:x", "1");
        s.set("info:title", "T");
        assertEquals(2, s.getValueCount("info:value"));
        // A trailing # reads the value count, and #2 reads the second value, so the suffix index
        // starts at 1.
        assertEquals("2", s.getValue("info:value#"));
        assertEquals("b", s.getValue("info:value#2"));
        // A plain read of a name with several values throws instead of picking one.
        assertThrows(ConnectorException.class, () -> s.getValue("info:value"));
        assertNull(s.getValue("missing"));
        // Names come back in insertion order, and a pattern matches regardless of case with * as
        // wildcard.
        assertEquals(List.of("info:value", "other:x", "info:title"), s.getNames());
        assertEquals(List.of("info:value", "info:title"), s.findNames("INFO:*"));
        s.remove("info:*");
        // Setting null removes the name, so after the pattern removal no name is left.
        s.set("other:x", null);
        assertTrue(s.getNames().isEmpty());
        // With ignore-case on, NAME finds the value stored as Name.
        s.setIgnoreCase(true);
        s.set("Name", "n");
        assertEquals("n", s.getValue("NAME"));
    }
}
