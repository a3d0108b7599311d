package DraraLix;

/**
 * ContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY OPTIONAL }:
 * the shape of an AlgorithmIdentifier, with the content type in {@code algorithm} and the [0]
 * element in {@code parameters}.
 */
class ContentInfo extends AsnSequence {
}
