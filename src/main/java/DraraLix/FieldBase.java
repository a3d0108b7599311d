package DraraLix;

/**
 * A packet whose fields are typed values; adds the fixed eight-byte form of a 64-bit integer.
 */
class FieldBase extends PacketBuilder {

    public byte[] encodeInt64(long value) {
        byte[] bytes = new byte[8];
        // All eight bytes are written from offset 0, in the codec's byte order.
        codec.writeLong(value, bytes, 0, 8);
        return bytes;
    }
}
