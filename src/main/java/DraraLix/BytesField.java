package DraraLix;

/**
 * INTEGER of any size, held as its two's-complement content bytes in {@code data}.
 */
class BytesField extends AsnWriter {
    public BytesField() {
        // Tag 2 is the universal ASN.1 tag of INTEGER.
        tag = 2;
    }
}
