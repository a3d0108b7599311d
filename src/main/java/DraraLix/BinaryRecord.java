/*
 * Encodes the name as a string inside its own sequence, followed by the data bytes, all within one
 * outer sequence. It then appends the finished bytes to the caller's encoder.
 */
package DraraLix;

/**
 * Custom AsnWriter.
 */
class BinaryRecord extends AsnWriter {
    String name;
    byte[] data;

    /**
     * Constructs an instance of <code>BinaryRecord</code>.
     */
    public BinaryRecord() {
        tag = 48;
    }

    @Override
    public void writeTo(AsnEncoder encoder) throws AmfException {
        AsnEncoder intEncoder = new AsnEncoder();

        intEncoder.beginSequence();
        // The inner sequence holds only the name and is closed before the data bytes are written
        // into the outer sequence.
        intEncoder.beginSequence();
        intEncoder.writeString(name);
        intEncoder.endSequence();
        intEncoder.writeBytes(data, 3);
        intEncoder.endSequence();

        encoder.append(intEncoder.toByteArray());
    }

}
