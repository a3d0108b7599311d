package DraraLix;

import java.io.ByteArrayOutputStream;

/**
 * OBJECT IDENTIFIER element; {@link #oid} is the dotted form, such as "1.3.14.3.2.26".
 */
class ObjectIdentifier extends AsnWriter {
    /**
     * Dotted text such as "1.3.14.3.2.26"; it needs at least two arcs, since the first two are
     * always combined.
     */
    String oid;

    public ObjectIdentifier() {
        tag = 6;
    }

    @Override
    public void writeTo(AsnEncoder encoder) throws AmfException {
        String[] arcs = oid.split("\\.");
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // The first two arcs share one number, 40 * first + second; each number is written in
        // 7-bit groups, high group first, all but the last with the top bit set.
        for (int i = 1; i < arcs.length; i++) {
            long arc = i == 1 ? 40 * Long.parseLong(arcs[0]) + Long.parseLong(arcs[1]) : Long.parseLong(arcs[i]);
            // The group count is the bit length divided by 7, rounded up, and at least 1 so that 0
            // still writes a byte. For example, 200 has 8 bits and so takes two groups, 0x81 then
            // 0x48.
            for (int group = Math.max(1, (70 - Long.numberOfLeadingZeros(arc)) / 7) - 1; group > 0; group--)
                content.write((int) (arc >>> (7 * group)) & 0x7f | 0x80);
            content.write((int) arc & 0x7f);
        }
        encoder.writeBytes(content.toByteArray(), tag);
    }

    @Override
    protected void decode() {
        StringBuilder text = new StringBuilder();
        long arc = 0;
        for (byte b : data) {
            arc = (arc << 7) | (b & 0x7f);
            // A set top bit means more groups of this number follow.
            if (b < 0)
                continue;
            if (text.length() == 0) {
                // Any combined number from 80 upward is read with a first arc of 2. For example,
                // 100 gives "2.20".
                long first = Math.min(arc / 40, 2);
                text.append(first).append('.').append(arc - 40 * first);
            } else {
                text.append('.').append(arc);
            }
            arc = 0;
        }
        oid = text.toString();
    }
}
