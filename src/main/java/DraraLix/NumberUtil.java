package DraraLix;

/**
 * Number parsing helpers.
 */
final class NumberUtil {

    /** The value of hexadecimal digits (no "0x" prefix). */
    public static long parseHex(String hex) {
        // "ff" gives 255. Surrounding spaces are trimmed, and values past Long.MAX_VALUE throw.
        return Long.parseLong(hex.trim(), 16);
    }
}
