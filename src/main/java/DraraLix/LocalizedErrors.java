package DraraLix;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Builds connector errors whose message is translated into the default locale's language.
 */
public class LocalizedErrors {
    public static final String JAPANESE = "ja";

    public static ConnectorException createException(MessageTranslator translator, String errorCode, String message, Object... args) {
        // The language comes from the JVM default locale, not from the connection.
        String text = translator.translate(Locale.getDefault().getLanguage(), message);
        // MessageFormat runs only when there are arguments. A message without arguments keeps its
        // quotes and braces as written.
        return new ConnectorException(errorCode, args.length == 0 ? text : MessageFormat.format(text, args), null);
    }
}
