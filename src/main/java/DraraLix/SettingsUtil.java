package DraraLix;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * String, boolean and number helpers for settings and request building.
 */
final class SettingsUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String s) {
        // Trim strips every character up to U+0020, so text of control characters alone also
        // counts as blank.
        return s == null || s.trim().isEmpty();
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal; a null and a non-null never are.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** True if the text matches the pattern ignoring case; '*' stands for any text, '?' for one character. */
    public static boolean matches(String text, String pattern) {
        // With a null on either side, only two nulls match.
        if (text == null || pattern == null) return text == pattern;
        return matches(text.toLowerCase(Locale.ROOT), 0, pattern.toLowerCase(Locale.ROOT), 0);
    }

    private static boolean matches(String t, int ti, String p, int pi) {
        if (pi == p.length()) return ti == t.length();
        char c = p.charAt(pi);
        if (c == '*') {
            // i may reach the text's length, so '*' can also match empty text; for "a*c" against
            // "abbc" it tries each split until '*' takes "bb".
            for (int i = ti; i <= t.length(); i++)
                if (matches(t, i, p, pi + 1)) return true;
            return false;
        }
        // A literal or '?' needs exactly one more text character; case was already folded by the
        // caller.
        return ti < t.length() && (c == '?' || c == t.charAt(ti)) && matches(t, ti + 1, p, pi + 1);
    }

    /** The name as a map key: trimmed and lower-case, so differently written names agree. */
    public static String normalizeName(String name) {
        return name == null ? null : name.trim().toLowerCase(Locale.ROOT);
    }

    /** True if both names normalize to the same key. */
    public static boolean matchesName(String a, String b) {
        // Unlike equalsIgnoreCase, two nulls do not match here.
        return a != null && b != null && normalizeName(a).equals(normalizeName(b));
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        if (text == null || part == null) return false;
        return ignoreCase ? text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : text.contains(part);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        // The length check keeps the region offset from going negative; an empty suffix always
        // matches.
        if (text == null || suffix == null || suffix.length() > text.length()) return false;
        return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** The value, or the default when the value is null. */
    public static String valueOrDefault(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    /** The value, or the default when the value is null or empty. */
    public static String defaultIfEmpty(String value, String defaultValue) {
        return isNullOrEmpty(value) ? defaultValue : value;
    }

    /** "true" or "false" in any case; anything else gives the default. */
    public static boolean toBoolean(String value, boolean defaultValue) {
        if (value == null) return defaultValue;
        String v = value.trim();
        // Worked: " TRUE " gives true, "yes" gives the default, and "false" gives false even with
        // a true default.
        return v.equalsIgnoreCase("true") || (!v.equalsIgnoreCase("false") && defaultValue);
    }

    public static boolean parseBoolean(String value, boolean defaultValue) {
        return toBoolean(value, defaultValue);
    }

    public static int parseInt(String value, int defaultValue) {
        return toInt(value, defaultValue);
    }

    public static int toInt(String value, int defaultValue) {
        try {
            // Spaces around the number are trimmed; text out of int range such as "3000000000"
            // throws NumberFormatException and gives the default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Digits only, with an optional leading sign. */
    public static boolean isNumeric(String s) {
        // Only ASCII digits; "+12" passes, "" and "1.5" do not, and a passing value may still
        // exceed int range.
        return s != null && s.matches("[+-]?\\d+");
    }

    public static String toText(Object value) {
        return value == null ? null : value.toString();
    }

    /** Arrays as [a, b], anything else by its toString; null as "null". */
    public static String stringify(Object value) {
        // Nested arrays print element by element; primitive arrays are not Object[] and go through
        // String.valueOf.
        return value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
    }

    public static String format(String pattern, Object... args) {
        return MessageFormatter.format(pattern, args);
    }

    public static String join(String separator, Iterable<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) sb.append(separator);
            sb.append(item);
        }
        return sb.toString();
    }

    /** Replaces every occurrence of the text (not a pattern). */
    public static String replace(String text, String target, String replacement) {
        return text == null ? null : text.replace(target, replacement);
    }

    /** URL (form) encoding in UTF-8. */
    public static String encode(String text) {
        // Form encoding: a space becomes '+', not %20.
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** Escapes the text for use inside a JSON string; with ascii, other characters become backslash-u escapes. */
    public static String escapeJson(String text, boolean ascii) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || (ascii && c > 0x7E)) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The parts between separators; with removeEmpty, empty parts are dropped. */
    public static String[] split(String text, boolean removeEmpty, String separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        while (true) {
            int at = text.indexOf(separator, start);
            String part = at < 0 ? text.substring(start) : text.substring(start, at);
            // A separator at either end or twice in a row yields an empty part: "a,,b" gives a,
            // empty, b; text without the separator gives itself alone.
            if (!removeEmpty || !part.isEmpty()) parts.add(part);
            if (at < 0) break;
            start = at + separator.length();
        }
        return parts.toArray(new String[0]);
    }

    /** The parts between separator characters, empty parts included. */
    public static String[] split(String text, char separator) {
        return split(text, false, String.valueOf(separator));
    }

    /** The non-empty tokens between any of the delimiter characters. */
    public static String[] tokenize(String text, String delimiters) {
        StringTokenizer st = new StringTokenizer(text, delimiters);
        // Counted first so the array is sized exactly.
        String[] tokens = new String[st.countTokens()];
        for (int i = 0; i < tokens.length; i++) tokens[i] = st.nextToken();
        return tokens;
    }

    /** The keys of the map, which must be strings. */
    public static List<String> getKeys(Map<?, ?> map) {
        List<String> keys = new ArrayList<>();
        // A non-string key throws ClassCastException.
        for (Object key : map.keySet()) keys.add((String) key);
        return keys;
    }

    public static String[] sortedCopy(String[] items) {
        // Sorting a clone leaves the caller's array in its order.
        String[] copy = items.clone();
        Arrays.sort(copy);
        return copy;
    }

    public static String getMessage(Throwable e) {
        return OAuthUtil.getExceptionMessage(e);
    }

    /**
     * Copies every value of the source into the target, keeping each value's index. Without
     * overwrite, names the target already has keep their values; with it, they are replaced.
     */
    public static void copyAttributes(AttributeSet source, AttributeSet target, boolean overwrite) {
        for (String name : source.getNames()) {
            if (target.getValueCount(name) > 0) {
                // Without overwrite, a name the target has at all is skipped whole, whatever the
                // source holds.
                if (!overwrite) continue;
                target.set(name, null);
            }
            for (int i = 0; i < source.getValueCount(name); i++) target.setValueAt(name, source.getValueAt(name, i), i);
        }
    }
}
