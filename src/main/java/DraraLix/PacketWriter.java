package DraraLix;

import java.io.ByteArrayOutputStream;

/**
 * Collects packet bytes: ints as 4 big-endian bytes, byte arrays as they are.
 */
class PacketWriter {
    private final LongCodec codec = new UnsafeAccessor();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeInt(int value) {
        byte[] bytes = new byte[4];
        // Writes the value high byte first; 258 becomes 00 00 01 02.
        codec.writeLong(value, bytes, 0, 4);
        out.write(bytes, 0, 4);
    }

    public void writeBytes(byte[] data) {
        out.write(data, 0, data.length);
    }

    /**
     * Returns a copy of everything written so far; the writer can still be appended to.
     */
    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
