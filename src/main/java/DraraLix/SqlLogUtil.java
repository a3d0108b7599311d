package DraraLix;

/**
 * Shortens SQL text for log lines.
 */
final class SqlLogUtil {
    static final int MAX_LENGTH = 500;

    /** The text on one line, cut to MAX_LENGTH characters with "..." when longer. */
    public static String shorten(String sql) {
        if (sql == null) return "";
        // Runs of whitespace, newlines included, become one space, so a statement stays on one log
        // line.
        String line = sql.replaceAll("\\s+", " ").trim();
        // A longer line becomes at most 503 characters: the first 500 plus "...".
        return line.length() <= MAX_LENGTH ? line : line.substring(0, MAX_LENGTH) + "...";
    }
}
