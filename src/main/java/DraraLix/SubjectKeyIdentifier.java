package DraraLix;

/**
 * subjectKeyIdentifier [0] of a KeyTransRecipientInfo (version 2).
 */
class SubjectKeyIdentifier extends AsnWriter {
    public SubjectKeyIdentifier() {
        // 0x80 is context-specific, primitive, tag number 0: the [0] IMPLICIT tag.
        tag = 0x80;
    }
}
