package DraraLix;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 * {@link #parameters} is null when absent.
 */
class AsnSequence extends AsnWriter {
    ObjectIdentifier algorithm = new ObjectIdentifier();
    AsnWriter parameters;

    public AsnSequence() {
        // Tag 48 is 0x30, a constructed SEQUENCE.
        tag = 48;
    }

    /**
     * Reads the element that starts the bytes.
     */
    public void decode(byte[] bytes) {
        decode(bytes, 0);
    }

    @Override
    protected int decodeContent(byte[] buffer, int pos) {
        pos = algorithm.decode(buffer, pos);
        // With the algorithm incomplete, the next call resumes at the returned position.
        if (!algorithm.complete)
            return pos;
        // Parameters follow when the content is longer than the algorithm.
        if (indefiniteLength ? peekTag(buffer, pos) > 0
                : contentLength > algorithm.headerLength + algorithm.contentLength) {
            // Parameters kept from an earlier call are reused, so a resumed decode continues the
            // same element.
            if (parameters == null)
                parameters = new AsnWriter();
            pos = parameters.decode(buffer, pos);
            if (!parameters.complete)
                return pos;
        }
        return finishDecode(buffer, pos);
    }

    @Override
    public void writeTo(AsnEncoder encoder) throws AmfException {
        // Fields are encoded in their own buffer first, so the content length is known before the
        // header is written.
        AsnEncoder fields = new AsnEncoder();
        algorithm.writeTo(fields);
        if (parameters != null)
            parameters.writeTo(fields);
        fields.wrap(tag);
        encoder.append(fields.toByteArray());
    }
}
