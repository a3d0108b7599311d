package DraraLix;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Locale;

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
                return os.contains("nix") || os.contains("nux") || os.contains("bsd") || os.contains("sunos") || os.contains("aix");
            case "mac":
                return os.startsWith("mac");
            default:
                return os.startsWith(family.toLowerCase(Locale.ROOT));
        }
    }

    public static byte[] stringToBytes(String text, String encoding) {
        return text.getBytes(Charset.forName(encoding));
    }

    public static String bytesToString(byte[] data, String encoding) {
        return new String(data, Charset.forName(encoding));
    }

    /** Base64 text of the bytes. */
    public static String encodeBytes(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Bytes of base64 text. */
    public static byte[] decodeBytes(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
