package DraraLix;

/**
 * subjectKeyIdentifier [0] of a KeyTransRecipientInfo (version 2).
 */
class BetaSection extends AsnWriter {
    public BetaSection() {
        tag = 0x80;
    }
}
