/*
 * Packet builder with a fixed header and tag; each write method adds one field, marked 0 for text,
 * 1 for bytes and 2 for hex.
 */
package DraraLix;

class TextPacket extends PacketBuilder {
   public TextPacket() {
      super();
      this.setHeader(this.encodeLong(65L));
      this.setTag(192);
   }

   public void writeText(String text) {
      this.addField(this.encodeString(text), 0);
   }

   public void writeBytes(byte[] data) {
      this.addField(this.encodeBytes(data), 1);
   }

   public void writeHex(String text) {
      this.addField(this.encodeHex(text), 2);
   }
}
