package DraraLix;

/**
 * encryptedKey OCTET STRING of a KeyTransRecipientInfo.
 */
class EncryptedKey extends AsnWriter {
    public EncryptedKey() {
        // 4 is the universal ASN.1 tag of OCTET STRING.
        tag = 4;
    }
}
