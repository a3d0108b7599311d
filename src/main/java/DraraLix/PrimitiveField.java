package DraraLix;

import java.math.BigInteger;

/**
 * INTEGER held as an int, such as a version number.
 */
class PrimitiveField extends AsnWriter {
    int value;

    public PrimitiveField() {
        // Universal tag 2 is ASN.1 INTEGER.
        tag = 2;
    }

    @Override
    public void writeTo(AsnEncoder encoder) throws AmfException {
        encoder.writeInteger(value, tag);
    }

    @Override
    protected void decode() {
        // data is read as a big-endian two's-complement number; intValue keeps only the low 32
        // bits of a larger one.
        value = new BigInteger(data).intValue();
    }
}
