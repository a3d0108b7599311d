package DraraLix;

/**
 * IssuerAndSerialNumber of a KeyTransRecipientInfo (version 0), kept as its encoded content.
 */
class IssuerAndSerialNumber extends AsnWriter {
    /**
     * Every instance carries the same tag, whatever content it holds.
     */
    public IssuerAndSerialNumber() {
        tag = 48;
    }
}
