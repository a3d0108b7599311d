package DraraLix;

/**
 * keyEncryptionAlgorithm of a KeyTransRecipientInfo.
 */
class KeyEncryptionAlgorithm extends AsnSequence {
}
