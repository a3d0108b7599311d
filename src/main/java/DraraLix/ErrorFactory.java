package DraraLix;

import java.util.Locale;

/**
 * Makes connector errors from message templates. Templates are translated into the default
 * locale's language before their {n} placeholders are filled.
 */
final class ErrorFactory {

    /** The template translated into the default locale's language. */
    public static String text(String message) {
        // Only the language is passed, so regional variants share one translation.
        return LocalizedMessages.instance.translate(Locale.getDefault().getLanguage(), message);
    }

    /** The translated template with its placeholders filled. */
    public static String format(String pattern, Object... args) {
        return MessageFormatter.format(text(pattern), args);
    }

    /** An error of the named category (kept as the "code" property). */
    public static ConnectorException create(String category, String message, Object... args) {
        // Unlike the numeric forms, this message is not translated.
        return new ConnectorException(category, MessageFormatter.format(message, args), null);
    }

    /** An error with a numeric code; its source is read from the code. */
    public static ConnectorException create(int code, String message, Object... args) {
        return create(null, code, ErrorSource.ofCode(code), message, args);
    }

    public static ConnectorException create(int code, ErrorSource source, String message, Object... args) {
        return create(null, code, source, message, args);
    }

    /** An error caused by another throwable (may be null). */
    public static ConnectorException create(Throwable cause, int code, ErrorSource source, String message, Object... args) {
        ErrorInfo info = new ErrorInfo();
        // The template is translated first and then filled, so the argument values themselves are
        // never translated.
        info.add(new ErrorEntry(code, source, format(message, args)));
        ConnectorException e = new ConnectorException(info);
        // The cause is only set when one is given.
        if (cause != null) e.initCause(cause);
        return e;
    }

    /**
     * An error with extra properties, given as name/value pairs (for example
     * {"exception.required_columns", "a,b"}).
     */
    public static ConnectorException createLocalized(int code, ErrorSource source, String[] properties, String message, Object... args) {
        ConnectorException e = create(code, source, message, args);
        // Properties are read two entries at a time, name then value. A last name without a value
        // is ignored, so five entries set two properties.
        for (int i = 0; i + 1 < properties.length; i += 2) e.unwrap().setProperty(properties[i], properties[i + 1]);
        return e;
    }
}
