package DraraLix;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * String, format, date and encoding helpers.
 */
final class OAuthUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }

    /** Trimmed upper-case text; null gives "". */
    public static String normalize(String s) {
        // Locale.ROOT keeps the case mapping the same on every system; a Turkish default locale
        // would turn "i" into a dotted capital.
        return s == null ? "" : s.trim().toUpperCase(Locale.ROOT);
    }

    public static String getOsName() {
        return System.getProperty("os.name", "");
    }

    /** True if the OS name belongs to the family: "Unix" (Linux, BSD, Solaris, AIX), "Mac" or "Windows". */
    public static boolean matchesOs(String family, String osName) {
        String os = osName.toLowerCase(Locale.ROOT);
        switch (family.toLowerCase(Locale.ROOT)) {
            case "unix":
                // "nix" matches Unix and "nux" Linux. osName must not be null.
                return os.contains("nix") || os.contains("nux") || os.contains("bsd") || os.contains("sunos") || os.contains("aix");
            case "mac":
                return os.startsWith("mac");
            default:
                // Other families match by prefix, so "Windows 10" is in the family "Windows".
                return os.startsWith(family.toLowerCase(Locale.ROOT));
        }
    }

    public static byte[] stringToBytes(String text, String encoding) {
        // An unknown encoding name throws UnsupportedCharsetException.
        return text.getBytes(Charset.forName(encoding));
    }

    public static String bytesToString(byte[] data, String encoding) {
        return new String(data, Charset.forName(encoding));
    }

    /** Base64 text of the bytes. */
    public static String encodeBytes(byte[] data) {
        // Gives one line of text with no line breaks.
        return Base64.getEncoder().encodeToString(data);
    }

    /** Bytes of base64 text. */
    public static byte[] decodeBytes(String text) {
        // The MIME decoder also accepts text broken into lines, ignoring characters outside the
        // base64 alphabet.
        return Base64.getMimeDecoder().decode(text);
    }

    public static final String LINE_SEPARATOR = System.lineSeparator();

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal; null and a string are not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean sameText(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean textEquals(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /** Equal including case. */
    public static boolean equalsExact(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        if (text == null || part == null) return false;
        return ignoreCase ? text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : text.contains(part);
    }

    public static boolean contains(String[] items, String text, boolean ignoreCase) {
        // A null item matches only a null text; a null array throws.
        for (String item : items)
            if (ignoreCase ? equalsIgnoreCase(item, text) : equalsExact(item, text)) return true;
        return false;
    }

    public static boolean startsWithIgnoreCase(String text, String prefix) {
        // A prefix longer than the text gives false, not an exception.
        return text != null && prefix != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        if (text == null || suffix == null || suffix.length() > text.length()) return false;
        return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** Compares the regions ignoring case. */
    public static boolean regionMatches(String text, int offset, String other, int otherOffset, int length) {
        return text.regionMatches(true, offset, other, otherOffset, length);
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
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null) return defaultValue;
        String v = value.trim();
        // The value is trimmed, so " TRUE " is true. "false" is always false, and anything else,
        // such as "yes", gives the default.
        return v.equalsIgnoreCase("true") || (!v.equalsIgnoreCase("false") && defaultValue);
    }

    public static boolean toBoolean(String value, boolean defaultValue) {
        return parseBoolean(value, defaultValue);
    }

    public static String formatBoolean(boolean value) {
        return value ? "true" : "false";
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            // The value is trimmed, so " 12 " gives 12. "1.5", "" and numbers past the int range
            // give the default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int toInt(String value, int defaultValue) {
        return parseInt(value, defaultValue);
    }

    /** The value as an integer; a value that is not one is an error. */
    public static int parseInteger(Object value) throws ConnectorException {
        try {
            // Null becomes "null" here and so fails as not an integer.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new ConnectorException("", "The value '" + value + "' is not an integer.", e);
        }
    }

    public static double parseDouble(String value, double defaultValue) {
        try {
            return value == null ? defaultValue : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String format(String pattern, Object... args) {
        return MessageFormatter.format(pattern, args);
    }

    public static String join(String separator, String[] items) {
        return String.join(separator, items);
    }

    /** The parts between occurrences of the delimiter (not a pattern); null for null text. */
    public static String[] split(String text, String delimiter) {
        return text == null ? null : split(text, false, delimiter, false);
    }

    /** The parts between separators, trimmed when asked, empty parts dropped when asked. */
    public static String[] split(String text, boolean trim, String separator, boolean removeEmpty) {
        // "a,,b" gives "a", "" and "b". Leading or trailing separators give empty parts too, and
        // "" gives one empty part unless removeEmpty drops it.
        List<String> parts = new ArrayList<>();
        int start = 0;
        while (true) {
            int at = text.indexOf(separator, start);
            String part = at < 0 ? text.substring(start) : text.substring(start, at);
            if (trim) part = part.trim();
            if (!removeEmpty || !part.isEmpty()) parts.add(part);
            if (at < 0) break;
            start = at + separator.length();
        }
        return parts.toArray(new String[0]);
    }

    /** Replaces every occurrence of the text (not a pattern). */
    public static String replaceAll(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }

    /** The keys of the map, which must be strings. */
    public static List<String> getKeys(Map<?, ?> map) {
        List<String> keys = new ArrayList<>();
        // Any key that is not a String throws ClassCastException.
        for (Object key : map.keySet()) keys.add((String) key);
        return keys;
    }

    /** The names sorted ignoring case. */
    public static List<String> sortNames(Iterable<String> names) {
        List<String> sorted = new ArrayList<>();
        for (String name : names) sorted.add(name);
        // List.sort is stable, so names that differ only in case keep their input order.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        return sorted;
    }

    /** The name with every character other than a letter, digit or '_' replaced by '_'. */
    public static String simplifyName(String name) {
        // Unicode letters and digits are kept. "a-b c" gives "a_b_c", with one '_' per replaced
        // character.
        return name == null ? null : name.replaceAll("[^\\p{L}\\p{N}_]", "_");
    }

    /** The name in [brackets] when asked, then XML-escaped when asked. */
    public static String escapeName(String name, boolean brackets, boolean xml) {
        if (name == null) return null;
        // Brackets come first, then XML: "a]<b" gives "[a]]&lt;b]".
        if (brackets) name = escapeIdentifier(name);
        return xml ? encodeXml(name) : name;
    }

    /** The identifier in [brackets], with ']' doubled. */
    public static String escapeIdentifier(String name) {
        return name == null ? null : "[" + name.replace("]", "]]") + "]";
    }

    /** Escapes &, <, >, " and '; null gives "". */
    public static String encodeXml(String text) {
        if (text == null) return "";
        // "&" goes first; done later, it would also turn the "&" of "&lt;" into "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** The file name without its folder and extension. */
    public static String getFileTitle(String path) {
        // Both '/' and '\' separate folders.
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole: ".profile" stays ".profile", while "a.tar.gz"
        // gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static byte[] toUtf8Bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String text) {
        return toUtf8Bytes(text);
    }

    public static String toBase64(byte[] data) {
        return encodeBytes(data);
    }

    /** Base64 of the text's UTF-8 bytes. */
    public static String toBase64(String text) {
        return encodeBytes(toUtf8Bytes(text));
    }

    public static String base64Encode(String text) {
        return toBase64(text);
    }

    /** The number of UTF-8 bytes of the text. */
    public static int byteLength(CharSequence text) {
        // This is not the char count: "é" is 2 bytes.
        return toUtf8Bytes(text.toString()).length;
    }

    /** Form URL encoding (a space becomes '+'). */
    public static String urlEncode(String text) {
        // Letters, digits and . - * _ are left as they are; "~" becomes "%7E".
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    public static String urlDecode(String text) {
        // "+" becomes a space; a broken % sequence throws IllegalArgumentException.
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** RFC 3986 percent-encoding as OAuth 1.0 signs it: only letters, digits and -._~ are kept. */
    public static String oauthEncode(String text) {
        // "a b*~" gives "a%20b%2A~". A literal "+" is already "%2B" by now, so only spaces become
        // "%20".
        return urlEncode(text).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /** RFC 3986 encoding when rfc3986 is set, else form URL encoding. */
    public static String escape(String text, boolean rfc3986) {
        return rfc3986 ? oauthEncode(text) : urlEncode(text);
    }

    /**
     * Splits name=value pairs separated by '&' into the two lists; flag 1 decodes the names and
     * flag 2 the values.
     */
    public static void parseQueryString(String text, List<String> names, List<String> values, int decode) {
        // Split before decoding, so an encoded "%26" in a value does not split the pair. Empty
        // pairs are dropped, and a pair without '=' gets the value "".
        for (String pair : split(text, false, "&", true)) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // decode 3 decodes both names and values.
            names.add((decode & 1) != 0 ? urlDecode(name) : name);
            values.add((decode & 2) != 0 ? urlDecode(value) : value);
        }
    }

    /** 32 random hexadecimal digits. */
    public static String generateNonce() {
        byte[] data = new byte[16];
        new SecureRandom().nextBytes(data);
        StringBuilder sb = new StringBuilder();
        // %02x formats a Byte as unsigned, so -1 gives "ff" and each byte is always two digits.
        for (byte b : data) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public static Date now() {
        return new Date();
    }

    public static Date addSeconds(Date date, int seconds) {
        // 1000L keeps the product a long. As an int it would overflow past 2,147,483 seconds,
        // about 24.8 days.
        return new Date(date.getTime() + seconds * 1000L);
    }

    /** -1, 0 or 1 as the first date is before, equal to or after the second. */
    public static int compareDates(Date a, Date b) {
        return Integer.signum(a.compareTo(b));
    }

    /** The message, or the class name when there is none. */
    public static String getExceptionMessage(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }

    public static String getMessage(Throwable e) {
        return getExceptionMessage(e);
    }

    public static String getExceptionName(Throwable e) {
        return e.getClass().getSimpleName();
    }

    /** "Name: message" of the exception. */
    public static String formatException(Throwable e) {
        return getExceptionName(e) + ": " + getExceptionMessage(e);
    }

    /** Copies the source's values into the target; without overwrite, names the target has are kept. */
    public static void applyProperties(AttributeSet source, AttributeSet target, boolean overwrite) {
        SettingsUtil.copyAttributes(source, target, overwrite);
    }

    /**
     * True if the store holds its connection and that connection can call the API: an AuthScheme
     * other than OAuth, or an OAuth access token.
     */
    public static boolean isReady(MetadataStore store) {
        ConnectionInfo connection = (ConnectionInfo) store.getObject("connection");
        // A missing AuthScheme counts as not OAuth, so such a store is ready. A "connection" of
        // another type throws ClassCastException.
        return connection != null && (!equalsIgnoreCase(connection.get("AuthScheme"), "OAuth")
                || !isNullOrEmpty(connection.get("OAuthAccessToken")));
    }
}
