package DraraLix;

import java.util.Arrays;

/**
 * Growable byte buffer of received data not yet cut into messages; getBytes is the backing array,
 * valid up to length().
 */
class MessageBuffer {
    private byte[] data = new byte[256];
    private int length = 0;

    public void append(byte[] bytes) {
        if (length + bytes.length > data.length) {
            // The array grows to at least double its size. With 256 held and 300 appended, the new
            // size is 556.
            data = Arrays.copyOf(data, Math.max(data.length * 2, length + bytes.length));
        }
        System.arraycopy(bytes, 0, data, length, bytes.length);
        length += bytes.length;
    }

    public byte[] getBytes() {
        return data;
    }

    public int length() {
        return length;
    }

    public void clear() {
        // The array is kept, so getBytes still exposes the old bytes beyond length.
        length = 0;
    }

    public void remove(int offset, int count) {
        // The tail is moved left over the gap. offset + count must not exceed length.
        System.arraycopy(data, offset + count, data, offset, length - offset - count);
        length -= count;
    }
}
