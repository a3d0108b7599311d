package DraraLix;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Vector;

/**
 * A Packet built from a tag (its type) and a payload of a header followed by typed fields. The
 * payload is written with PacketWriter: the header as length and bytes, then each field as kind,
 * length and bytes.
 */
class PacketBuilder extends Packet {
    protected final LongCodec codec = new UnsafeAccessor();
    private byte[] header = ByteConstants.EMPTY;
    private final Vector fields = new Vector();

    public void setTag(int tag) {
        // The type sits outside the payload, so no rebuild is needed.
        this.type = tag;
    }

    public void setHeader(byte[] header) {
        this.header = header;
        // The payload is rebuilt on every change, so it always matches the header and the fields.
        buildPayload();
    }

    public void addField(byte[] data, int kind) {
        fields.add(new Packet(kind, data));
        buildPayload();
    }

    /** The value in as few big-endian bytes as hold it (eight for a negative value). */
    public byte[] encodeLong(long value) {
        // The byte count is the bit length divided by 8, rounded up, and at least 1. For example,
        // 255 takes one byte, 256 takes two, and 0 takes one.
        int length = value < 0 ? 8 : Math.max(1, (71 - Long.numberOfLeadingZeros(value)) / 8);
        byte[] bytes = new byte[length];
        codec.writeLong(value, bytes, 0, length);
        return bytes;
    }

    public byte[] encodeString(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] encodeBytes(byte[] data) {
        // The result is a copy, so later changes to the caller's array do not reach it.
        return data.clone();
    }

    public byte[] encodeHex(String text) {
        return HexFormat.of().parseHex(text);
    }

    private void buildPayload() {
        PacketWriter writer = new PacketWriter();
        writer.writeInt(header.length);
        writer.writeBytes(header);
        for (int i = 0; i < fields.size(); i++) {
            // The raw Vector holds only Packets added by addField, so this cast holds.
            Packet field = (Packet) fields.get(i);
            // The field's kind is kept as its Packet type.
            writer.writeInt(field.type);
            writer.writeInt(field.payload.length);
            writer.writeBytes(field.payload);
        }
        this.payload = writer.toByteArray();
    }
}
