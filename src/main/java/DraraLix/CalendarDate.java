package DraraLix;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.Date;
import java.util.Locale;

/**
 * A date and time of day counted in ticks of 100 ns since 0001-01-01 00:00, with no time zone of
 * its own. The kind tells how it is used: 0 timestamp, 1 date, 2 time of day. Conversions to and
 * from java.util.Date read the wall clock as UTC, as ValueConverters does for a timestamp. Format
 * patterns use the .NET custom date letters (yyyy, MM, dd, HH, hh, mm, ss, f..., tt, zzz; 'text'
 * is literal, other characters are copied).
 */
public class CalendarDate implements Cloneable {
    /**
     * Ticks from 0001-01-01 to 1970-01-01: 719162 days × 86400 s × 10^7 = 621355968000000000. It
     * is a whole number of seconds, so a tick's place within its second is the same whether
     * counted from year 1 or from 1970.
     */
    private static final long UNIX_EPOCH_TICKS = 621355968000000000L;
    private static final long TICKS_PER_SECOND = 10000000L;
    private static final long TICKS_PER_DAY = 86400L * TICKS_PER_SECOND;

    private long ticks;
    private int kind;

    /** The current local date and time. */
    public CalendarDate() {
        this(LocalDateTime.now());
    }

    public CalendarDate(Date date) {
        // One millisecond is 10000 ticks. The kind stays 0 (timestamp).
        ticks = date.getTime() * 10000L + UNIX_EPOCH_TICKS;
    }

    public CalendarDate(int year, int month, int day, int hour, int minute, int second) {
        this(year, month, day, hour, minute, second, 0);
    }

    /** The fraction is the part of the second in ticks (0 to 9999999). */
    public CalendarDate(int year, int month, int day, int hour, int minute, int second, int fraction) {
        this(LocalDateTime.of(year, month, day, hour, minute, second));
        // The fraction is not range-checked: 10000000 carries into the next second.
        ticks += fraction;
    }

    private CalendarDate(LocalDateTime time) {
        set(time);
    }

    public static CalendarDate now() {
        return new CalendarDate();
    }

    private void set(LocalDateTime time) {
        // The wall clock is counted as if at UTC. Nanoseconds below a tick are truncated:
        // 123456789 ns gives 1234567 ticks.
        ticks = time.toEpochSecond(ZoneOffset.UTC) * TICKS_PER_SECOND + time.getNano() / 100 + UNIX_EPOCH_TICKS;
    }

    private LocalDateTime local() {
        long t = ticks - UNIX_EPOCH_TICKS;
        // floorDiv and floorMod keep values before 1970 right: t = -1 gives second -1 and nano
        // 999999900, not nano -100.
        return LocalDateTime.ofEpochSecond(Math.floorDiv(t, TICKS_PER_SECOND), (int) Math.floorMod(t, TICKS_PER_SECOND) * 100, ZoneOffset.UTC);
    }

    public int getYear() {
        return local().getYear();
    }

    public int getMonth() {
        return local().getMonthValue();
    }

    public int getDay() {
        return local().getDayOfMonth();
    }

    public int getHour() {
        return local().getHour();
    }

    public int getMinute() {
        return local().getMinute();
    }

    public int getSecond() {
        return local().getSecond();
    }

    /** The part of the second in ticks. */
    public int getFraction() {
        // This works on the raw ticks because UNIX_EPOCH_TICKS is a multiple of TICKS_PER_SECOND.
        return (int) Math.floorMod(ticks, TICKS_PER_SECOND);
    }

    /** The part of the second in nanoseconds. */
    public int getNanos() {
        return getFraction() * 100;
    }

    /** 0 for Sunday to 6 for Saturday. */
    public int getDayOfWeek() {
        // java.time counts Monday 1 to Sunday 7, so % 7 maps only Sunday to 0.
        return local().getDayOfWeek().getValue() % 7;
    }

    public int getDaysInMonth() {
        return local().toLocalDate().lengthOfMonth();
    }

    public long getTicks() {
        return ticks;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void addDays(int days) {
        // TICKS_PER_DAY is long, so the product is computed in long and a large int days cannot
        // overflow. There is no zone, so a day is always 86400 s.
        ticks += days * TICKS_PER_DAY;
    }

    /** Adds months; a day past the end of the new month becomes its last day (Jan 31 + 1 = Feb 28/29). */
    public void addMonths(int months) {
        set(local().plusMonths(months));
    }

    public void addYears(int years) {
        set(local().plusYears(years));
    }

    public Date toDate() {
        // Ticks below a millisecond are dropped toward the past.
        return new Date(Math.floorDiv(ticks - UNIX_EPOCH_TICKS, 10000L));
    }

    @Override
    public CalendarDate clone() {
        try {
            // Both fields are primitives, so the shallow copy is independent.
            return (CalendarDate) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The value as yyyy-MM-dd (kind 1), HH:mm:ss (kind 2) or yyyy-MM-ddTHH:mm:ss, with any fraction. */
    @Override
    public String toString() {
        LocalDateTime t = local();
        String date = String.format("%04d-%02d-%02d", t.getYear(), t.getMonthValue(), t.getDayOfMonth());
        if (kind == 1) return date;
        String time = String.format("%02d:%02d:%02d", t.getHour(), t.getMinute(), t.getSecond());
        // Trailing zeros are stripped: a fraction of 5000000 prints as ".5".
        if (getFraction() != 0) time += ("." + String.format("%07d", getFraction())).replaceAll("0+$", "");
        return kind == 2 ? time : date + "T" + time;
    }

    public String format(String pattern) {
        return format(pattern, false);
    }

    /** Formats with the pattern; month and day names are English when invariant, else the default locale's. */
    public String format(String pattern, boolean invariant) {
        if (pattern == null || pattern.isEmpty()) return toString();
        // The system zone is attached only so that offset letters (z, K) have something to print.
        // The offset shown is the zone's for that wall time and is not stored in the value.
        return formatter(pattern, invariant ? Locale.US : Locale.getDefault()).format(local().atZone(ZoneId.systemDefault()));
    }

    /** The text parsed as by parse(text, local, utc), written back in the form of toString. */
    public static String format(String text, boolean local, boolean utc) throws ConnectorException {
        return parse(text, local, utc).toString();
    }

    /** Parses in the default locale; a time zone offset in the text is converted to local time. */
    public static CalendarDate parse(String text) throws ConnectorException {
        return parse(text, Locale.getDefault(), true, false);
    }

    /** Parses with the month names and date order of the locale (for example "de-DE"). */
    public static CalendarDate parse(String text, String locale) throws ConnectorException {
        return parse(text, Locale.forLanguageTag(locale.replace('_', '-')), true, false);
    }

    /**
     * Parses ISO (2024-01-31T10:00:00.5+02:00), year/month/day, the default locale's short,
     * medium and long dates, each with an optional time, a time alone, or RFC 1123. A time zone
     * offset is converted to UTC when utc is set, else to local time when local is set, else
     * dropped. A date alone gives kind 1, a time alone kind 2.
     */
    public static CalendarDate parse(String text, boolean local, boolean utc) throws ConnectorException {
        return parse(text, Locale.getDefault(), local, utc);
    }

    /** Parses text that must match the pattern exactly. */
    public static CalendarDate parseExact(String text, String pattern) throws ConnectorException {
        try {
            // Same conversion as parse(text): an offset in the text is converted to local time.
            return of(formatter(pattern, Locale.getDefault()).parse(text.trim()), true, false);
        } catch (RuntimeException e) {
            throw new ConnectorException("", "The value '" + text + "' does not match the date format '" + pattern + "'.", e);
        }
    }

    private static CalendarDate parse(String text, Locale locale, boolean local, boolean utc) throws ConnectorException {
        // Empty text matches the all-optional time parser but yields neither date nor time. of
        // then returns null, so null or empty text ends in the exception.
        String s = text == null ? "" : text.trim();
        // The first form that parses wins. Year-first numeric forms come before the locale's, so
        // "2024-01-02" is always read as year-month-day.
        for (DateTimeFormatter f : parsers(locale)) {
            try {
                CalendarDate date = of(f.parse(s), local, utc);
                if (date != null) return date;
            } catch (RuntimeException e) {
                // try the next form
            }
        }
        throw new ConnectorException("", "The value '" + text + "' is not a valid date.", null);
    }

    private static DateTimeFormatter[] parsers(Locale locale) {
        DateTimeFormatter[] parsers = new DateTimeFormatter[7];
        parsers[0] = withTime("u-M-d", locale);
        parsers[1] = withTime("u/M/d", locale);
        FormatStyle[] styles = {FormatStyle.SHORT, FormatStyle.MEDIUM, FormatStyle.LONG};
        for (int i = 0; i < styles.length; i++) {
            String p = DateTimeFormatterBuilder.getLocalizedDateTimePattern(styles[i], null, IsoChronology.INSTANCE, locale);
            // Under STRICT, y (year of era) needs an era, so it becomes u. Lone MM and dd become M
            // and d so one-digit months and days parse. The lookarounds leave MMM and MMMM names
            // alone: "dd.MM.yy" becomes "d.M.u".
            parsers[2 + i] = withTime(p.replaceAll("y+", "u").replaceAll("(?<!M)MM(?!M)", "M").replace("dd", "d"), locale);
        }
        parsers[5] = time(new DateTimeFormatterBuilder().parseCaseInsensitive()).toFormatter(locale).withResolverStyle(ResolverStyle.STRICT);
        parsers[6] = DateTimeFormatter.RFC_1123_DATE_TIME;
        return parsers;
    }

    private static DateTimeFormatter withTime(String datePattern, Locale locale) {
        DateTimeFormatterBuilder b = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(datePattern)
                .optionalStart().optionalStart().appendLiteral('T').optionalEnd().optionalStart().appendLiteral(' ').optionalEnd();
        // The date may be followed by an optional 'T' or space and a time; the whole time part is
        // optional.
        return time(b).optionalEnd().toFormatter(locale).withResolverStyle(ResolverStyle.STRICT);
    }

    /** Optional "h:mm[:ss] AM", or "H:mm[:ss[.fraction]]", then an optional offset. */
    private static DateTimeFormatterBuilder time(DateTimeFormatterBuilder b) {
        // If the " a" marker is missing, the 12-hour section is rolled back and the 24-hour form
        // is tried. Only the 24-hour form takes a fraction. Offsets are accepted as "+02:00" or
        // "+0200", with "Z" for zero.
        return b.optionalStart().appendPattern("h:mm").optionalStart().appendPattern(":ss").optionalEnd().appendPattern(" a").optionalEnd()
                .optionalStart().appendPattern("H:mm").optionalStart().appendPattern(":ss")
                .appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd().optionalEnd()
                .optionalStart().appendOffset("+HH:mm", "Z").optionalEnd()
                .optionalStart().appendOffset("+HHmm", "Z").optionalEnd();
    }

    private static CalendarDate of(TemporalAccessor parsed, boolean local, boolean utc) {
        LocalDate date = parsed.query(TemporalQueries.localDate());
        LocalTime time = parsed.query(TemporalQueries.localTime());
        // Returning null, not throwing, lets the caller go on to the next form.
        if (date == null && time == null) return null;
        // A missing date becomes 0001-01-01 (tick 0 of the day) and a missing time becomes
        // midnight.
        LocalDateTime value = LocalDateTime.of(date != null ? date : LocalDate.of(1, 1, 1), time != null ? time : LocalTime.MIDNIGHT);
        ZoneOffset offset = parsed.query(TemporalQueries.offset());
        // When both flags are set, utc wins over local.
        if (offset != null && utc) {
            value = value.atOffset(offset).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
        } else if (offset != null && local) {
            value = value.atOffset(offset).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        }
        CalendarDate result = new CalendarDate(value);
        result.kind = date == null ? 2 : time == null ? 1 : 0;
        return result;
    }

    /** A formatter for a .NET custom date pattern. */
    private static DateTimeFormatter formatter(String pattern, Locale locale) {
        DateTimeFormatterBuilder b = new DateTimeFormatterBuilder().parseCaseInsensitive();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int n = 1;
            while (i + n < pattern.length() && pattern.charAt(i + n) == c) n++;
            switch (c) {
                case 'y':
                    // y and yy give a two-digit year; three or more give four digits.
                    b.appendPattern(n <= 2 ? "uu" : "uuuu");
                    break;
                case 'M':
                    // M to MMMM map one to one (number, two digits, short name, full name); longer
                    // runs are capped at MMMM.
                    b.appendPattern("MMMM".substring(0, Math.min(n, 4)));
                    break;
                case 'd':
                    // d and dd are the day number; ddd is the short weekday name and dddd or more
                    // the full name.
                    b.appendPattern(n <= 2 ? "dd".substring(0, n) : n == 3 ? "EEE" : "EEEE");
                    break;
                case 'H':
                case 'h':
                case 'm':
                case 's':
                    b.appendPattern(String.valueOf(c).repeat(Math.min(n, 2)));
                    break;
                case 'f':
                case 'F':
                    // f writes exactly n digits. F writes up to n and drops trailing zeros
                    // (minimum 0). Both are capped at 9, and no decimal point is added.
                    b.appendFraction(ChronoField.NANO_OF_SECOND, c == 'f' ? Math.min(n, 9) : 0, Math.min(n, 9), false);
                    break;
                case 't':
                    b.appendPattern("a");
                    break;
                case 'z':
                case 'K':
                    // z gives "+2", zz "+02", and zzz or K "+02:00". A zero offset is written as a
                    // number, not "Z".
                    b.appendOffset(c == 'K' || n >= 3 ? "+HH:MM" : n == 2 ? "+HH" : "+H", c == 'K' || n >= 3 ? "+00:00" : n == 2 ? "+00" : "+0");
                    break;
                case '\'':
                case '"':
                    int end = pattern.indexOf(c, i + 1);
                    if (end < 0) end = pattern.length();
                    b.appendLiteral(pattern.substring(i + 1, end));
                    // Skips past the closing quote: "'at' HH" gives end = 3, n = 4. An
                    // unterminated quote runs to the end of the pattern.
                    n = end + 1 - i;
                    break;
                case '\\':
                    if (i + 1 < pattern.length()) b.appendLiteral(pattern.charAt(i + 1));
                    // n = 2 even for a trailing backslash; i then passes the end and the loop
                    // stops.
                    n = 2;
                    break;
                case '%':
                    // A lone % emits nothing; n is reset so a run like "%%" is taken one character
                    // at a time.
                    n = 1;
                    break;
                default:
                    // Unknown letters are copied as literals too, as many times as they repeat.
                    b.appendLiteral(String.valueOf(c).repeat(n));
            }
            i += n;
        }
        // STRICT rejects impossible dates such as the 30th of February when parseExact uses this
        // formatter.
        return b.toFormatter(locale).withResolverStyle(ResolverStyle.STRICT);
    }
}
