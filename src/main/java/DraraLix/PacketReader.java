/*
 * Keeps one read position that each call advances, so reads must follow the order of the
 * PacketWriter writes, such as an int length before the bytes it counts.
 */
package DraraLix;

import java.util.Arrays;

/**
 * Reads what PacketWriter wrote, front to back.
 */
class PacketReader {
    private final LongCodec codec = new UnsafeAccessor();
    private final byte[] data;
    private int position = 0;

    public PacketReader(byte[] data) {
        this.data = data;
    }

    public int readInt() {
        int value = (int) codec.readLong(data, position, 4);
        position += 4;
        return value;
    }

    public byte[] readBytes(int count) {
        byte[] bytes = Arrays.copyOfRange(data, position, position + count);
        position += count;
        return bytes;
    }
}
