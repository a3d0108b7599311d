package DraraLix;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports errors that the code catches and goes on from, to the java.util.logging logger of the
 * package.
 */
final class LogUtil {
    private static final Logger LOGGER = Logger.getLogger("DraraLix");

    private LogUtil() {
    }

    public static void log(Throwable error) {
        // String.valueOf turns a null message into "null". At FINE level, the default INFO setting
        // hides these records.
        LOGGER.log(Level.FINE, String.valueOf(error.getMessage()), error);
    }
}
