package DraraLix;

/**
 * keyEncryptionAlgorithm of a KeyTransRecipientInfo.
 */
class GammaSection extends AsnSequence {
}
