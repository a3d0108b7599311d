package DraraLix;

/**
 * Body element of a TaggedSegmentCodec: any tag, its content kept as bytes.
 */
class ContentElement extends AsnWriter {
}
