package DraraLix;

/**
 * Fills {n} placeholders of a message with its arguments. Quotes have no special meaning, so
 * "doesn't" and '{0}' are kept as written; inserted text is not scanned again.
 */
final class MessageFormatter {

    public static String format(String pattern, Object... args) {
        // With no arguments the pattern comes back untouched, braces and all.
        if (pattern == null || args == null || args.length == 0) return pattern;
        StringBuilder sb = new StringBuilder(pattern.length());
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int close = c == '{' ? pattern.indexOf('}', i) : -1;
            // close > i + 1 needs at least one character between the braces, so "{}" is copied as
            // text.
            if (close > i + 1) {
                String index = pattern.substring(i + 1, close);
                // Digits only, so {a} and {0,number} are copied as text.
                if (index.chars().allMatch(Character::isDigit)) {
                    int n = Integer.parseInt(index);
                    // An index beyond the arguments, such as {3} with two, stays as written. A
                    // null argument prints as "null".
                    if (n < args.length) {
                        sb.append(args[n]);
                        i = close + 1;
                        continue;
                    }
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
