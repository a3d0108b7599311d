package DraraLix;

/**
 * encryptedKey OCTET STRING of a KeyTransRecipientInfo.
 */
class DeltaSection extends AsnWriter {
    public DeltaSection() {
        tag = 4;
    }
}
