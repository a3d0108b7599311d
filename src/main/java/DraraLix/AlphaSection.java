package DraraLix;

/**
 * IssuerAndSerialNumber of a KeyTransRecipientInfo (version 0), kept as its encoded content.
 */
class AlphaSection extends AsnWriter {
    public AlphaSection() {
        tag = 48;
    }
}
