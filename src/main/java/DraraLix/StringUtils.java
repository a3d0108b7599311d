package DraraLix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * String, number and byte helpers.
 */
final class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Names match ignoring case. */
    public static boolean matches(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static long parseHexLong(String hex) {
        // Up to 16 hex digits read as unsigned, so "FFFFFFFFFFFFFFFF" gives -1; surrounding spaces
        // are trimmed.
        return Long.parseUnsignedLong(hex.trim(), 16);
    }

    public static long parseHexInt(String hex) {
        // The mask keeps the 32-bit value unsigned: "FFFFFFFF" gives 4294967295, not -1.
        return Integer.parseUnsignedInt(hex.trim(), 16) & 0xFFFFFFFFL;
    }

    /** Writes the low length bytes of value big-endian at offset. */
    public static void writeLong(long value, byte[] data, int offset, int length) {
        // Fills from the last byte back: 0x1234 with length 2 gives 12 34, and higher bytes are
        // dropped.
        for (int i = length - 1; i >= 0; i--) {
            data[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    /** Reads length bytes big-endian from offset. */
    public static long readLong(byte[] data, int offset, int length) {
        long value = 0;
        // Each byte is masked to 0..255 so its sign doesn't spread; beyond 8 bytes the leading
        // ones are shifted out.
        for (int i = 0; i < length; i++) value = (value << 8) | (data[offset + i] & 0xFF);
        return value;
    }

    /** The text's bytes in the named encoding (UTF-8 when none is named). */
    public static byte[] toBytes(String text, String encoding) {
        if (text == null) return null;
        // Null text gives null; an unknown encoding name throws.
        return text.getBytes(isEmpty(encoding) ? StandardCharsets.UTF_8 : Charset.forName(encoding));
    }

    /** UTF-8 text of a byte range. */
    public static String decode(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    /** A byte range shown as text, control and non-ASCII bytes as '.'. */
    public static String toDisplayString(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = offset; i < offset + length; i++) {
            int b = data[i] & 0xFF;
            // Only printable ASCII 32..126 is shown; the result has exactly length characters.
            sb.append(b >= 32 && b < 127 ? (char) b : '.');
        }
        return sb.toString();
    }
}
