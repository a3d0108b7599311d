package DraraLix;

/**
 * MaskGenAlgorithm: an AlgorithmIdentifier whose parameters are the hash AlgorithmIdentifier,
 * MGF1 with SHA-1 by default.
 */
class AsnOptionalSequence extends AsnSequence {
    AsnSequence hashParameter = new AsnSequence();

    public AsnOptionalSequence() {
        algorithm.oid = "1.2.840.113549.1.1.8"; // MGF1
        hashParameter.algorithm.oid = "1.3.14.3.2.26"; // SHA-1
        // The SHA-1 identifier is written as the parameters inside the MGF1 identifier.
        parameters = hashParameter;
    }
}
