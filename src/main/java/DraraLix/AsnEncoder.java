package DraraLix;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * DER output buffer. Elements are written as tag, length and content; a SEQUENCE opened with
 * {@link #beginSequence()} takes all that is written until {@link #endSequence()}, and
 * {@link #wrap(int)} puts the whole buffer under one tag.
 */
class AsnEncoder {
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ArrayDeque<ByteArrayOutputStream> open = new ArrayDeque<>();

    /**
     * Writes bytes that are already encoded.
     */
    public void append(byte[] bytes) {
        out.writeBytes(bytes);
    }

    public void writeBytes(byte[] value, int tag) {
        out.write(tag);
        int length = value.length;
        // Lengths below 128 use the one-byte short form.
        if (length < 0x80) {
            out.write(length);
        } else {
            // Computes the number of length bytes. For 200, (39 - 24) / 8 = 1, giving 81 C8. For
            // 256, (39 - 23) / 8 = 2, giving 82 01 00.
            int n = (39 - Integer.numberOfLeadingZeros(length)) / 8;
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--)
                out.write(length >>> (8 * i));
        }
        out.writeBytes(value);
    }

    /**
     * Writes the value in the fewest two's-complement bytes.
     */
    public void writeInteger(int value, int tag) {
        // For example, 128 becomes 00 80. The leading zero keeps it positive.
        writeBytes(BigInteger.valueOf(value).toByteArray(), tag);
    }

    /**
     * Writes a UTF8String.
     */
    public void writeString(String value) {
        writeBytes(value.getBytes(StandardCharsets.UTF_8), 12);
    }

    public void beginSequence() {
        // Each begin saves the outer buffer on a stack, and endSequence closes the innermost.
        // endSequence without a begin throws NoSuchElementException.
        open.push(out);
        out = new ByteArrayOutputStream();
    }

    public void endSequence() {
        byte[] content = out.toByteArray();
        out = open.pop();
        writeBytes(content, 0x30);
    }

    public void wrap(int tag) {
        byte[] content = out.toByteArray();
        // Everything written so far becomes the content of a single element.
        out.reset();
        writeBytes(content, tag);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
