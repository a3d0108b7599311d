package DraraLix;

/**
 * Engine settings of a connection and its conversion of date literals.
 */
public interface ConfigContext {
    String getSetting(ConfigKey key, String defaultValue);

    DateConverter getDateConverter();

    /** Converts a date computed in local time into the connection's date form. */
    interface DateConverter {
        CalendarDate convert(CalendarDate date);
    }
}
