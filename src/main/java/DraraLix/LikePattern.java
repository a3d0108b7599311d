package DraraLix;

/**
 * Reads LIKE patterns: whether a pattern has wildcards (% or _ not preceded by an escape
 * character), and its text with the escape characters taken out.
 */
final class LikePattern {

    /** A pattern with no wildcards (Literal) matches one text only. */
    enum Kind {
        Literal, Wildcard
    }

    private LikePattern() {
    }

    static Kind classify(String pattern, char[] escapeChars) {
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // An escape skips the next character, so an escaped % or _ counts as text. A trailing
            // escape just ends the loop.
            if (isEscape(c, escapeChars))
                i++;
            else if (c == '%' || c == '_')
                return Kind.Wildcard;
        }
        return Kind.Literal;
    }

    /** The pattern with each escape character dropped and the character after it kept as it is. */
    static String unescape(String pattern, char[] escapeChars) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // An escape character at the very end has nothing after it, so it is kept as written.
            if (isEscape(c, escapeChars) && i + 1 < pattern.length())
                c = pattern.charAt(++i);
            text.append(c);
        }
        return text.toString();
    }

    private static boolean isEscape(char c, char[] escapeChars) {
        // An empty escape list makes every % and _ a wildcard.
        for (char e : escapeChars)
            if (c == e)
                return true;
        return false;
    }
}
