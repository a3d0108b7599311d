package DraraLix;

import java.math.BigInteger;

/**
 * INTEGER held as an int, such as a version number.
 */
class PrimitiveField extends AsnWriter {
    int type;

    public PrimitiveField() {
        tag = 2;
    }

    @Override
    public void writeTo(AsnEncoder encoder) throws AmfException {
        encoder.writeInteger(type, tag);
    }

    @Override
    protected void decode() {
        type = new BigInteger(data).intValue();
    }
}
