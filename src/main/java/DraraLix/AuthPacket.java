package DraraLix;

/**
 * Writes the version, then the issuerAndSerialNumber for version 0 or the
 * subjectKeyIdentifier for version 2, then keyEncryptionAlgorithm and encryptedKey; other versions
 * write neither of the first two.
 */
class AuthPacket extends AsnWriter {
    PrimitiveField version = new PrimitiveField();
    IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber();
    SubjectKeyIdentifier subjectKeyIdentifier = new SubjectKeyIdentifier();
    KeyEncryptionAlgorithm keyEncryptionAlgorithm = new KeyEncryptionAlgorithm();
    EncryptedKey encryptedKey = new EncryptedKey();

    public AuthPacket() {
        tag = 48;
    }

    @Override
    public void writeTo(AsnEncoder encoder) throws AmfException {
        AsnEncoder chunk = new AsnEncoder();

        version.writeTo(chunk);

        if (version.value == 0)
            issuerAndSerialNumber.writeTo(chunk);
        else if (version.value == 2)
            subjectKeyIdentifier.writeTo(chunk);

        keyEncryptionAlgorithm.writeTo(chunk);
        encryptedKey.writeTo(chunk);

        // The whole chunk is wrapped in the SEQUENCE tag (48) before it is copied out.
        chunk.wrap(tag);

        encoder.append(chunk.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] buffer, int index) {
        index = version.decode(buffer, index);

        // Stops at the first incomplete field and returns its index, so parsing can resume once
        // more bytes arrive.
        if (!version.complete) return index;

        if (version.value == 0) {
            index = issuerAndSerialNumber.decode(buffer, index);

            if (!issuerAndSerialNumber.complete) return index;
        }
        else if (version.value == 2) {
            index = subjectKeyIdentifier.decode(buffer, index);

            if (!subjectKeyIdentifier.complete) return index;
        }

        index = keyEncryptionAlgorithm.decode(buffer, index);

        if (!keyEncryptionAlgorithm.complete) return index;

        index = encryptedKey.decode(buffer, index);

        if (!encryptedKey.complete) return index;

        return finishDecode(buffer, index);
    }
}
