/*
 * Holds a typed byte payload and serializes it as the type, then the payload length, then the
 * payload bytes. The reader constructor reads the same layout back.
 */
package DraraLix;

class Packet {
    public int type = 0;
    public byte[] payload = ByteConstants.EMPTY;

    Packet(PacketReader reader) {
        this.type = reader.readInt();
        // The length is read first, then that many bytes.
        this.payload = reader.readBytes(reader.readInt());
    }

    public Packet() {
        // The payload keeps its EMPTY default.
        this.type = 0;
    }

    public Packet(int packetType, byte[] packetData) {
        this.type = packetType;
        this.payload = packetData;
    }

    public byte[] toBytes() {
        PacketWriter writer = new PacketWriter();
        writer.writeInt(this.type);
        // A null payload is written as length 0 with no bytes, so reading it back yields
        // readBytes(0), not null.
        int payloadSize = this.payload == null ? 0 : this.payload.length;
        writer.writeInt(payloadSize);
        if (payloadSize > 0) {
            writer.writeBytes(this.payload);
        }

        return writer.toByteArray();
    }
}
