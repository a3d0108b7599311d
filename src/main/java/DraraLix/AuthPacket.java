package DraraLix;

/**
 * Writes the key header, then the alpha section for type 0 or the beta section for type 2, then
 * gamma and delta; other types write neither alpha nor beta.
 */
class AuthPacket extends AsnWriter {
    PrimitiveField keyHeader = new PrimitiveField();
    AlphaSection alphaSection = new AlphaSection();
    BetaSection betaSection = new BetaSection();
    GammaSection gammaSection = new GammaSection();
    DeltaSection deltaSection = new DeltaSection();

    public AuthPacket() {
        tag = 48;
    }

    @Override
    public void writeTo(AsnEncoder encoder) throws AmfException {
        AsnEncoder chunk = new AsnEncoder();

        keyHeader.writeTo(chunk);

        if (keyHeader.type == 0)
            alphaSection.writeTo(chunk);
        else if (keyHeader.type == 2)
            betaSection.writeTo(chunk);

        gammaSection.writeTo(chunk);
        deltaSection.writeTo(chunk);

        // The whole chunk is wrapped in the SEQUENCE tag (48) before it is copied out.
        chunk.wrap(tag);

        encoder.append(chunk.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] buffer, int index) {
        index = keyHeader.decode(buffer, index);

        // Stops at the first incomplete field and returns its index, so parsing can resume once
        // more bytes arrive.
        if (!keyHeader.complete) return index;

        if (keyHeader.type == 0) {
            index = alphaSection.decode(buffer, index);

            if (!alphaSection.complete) return index;
        }
        else if (keyHeader.type == 2) {
            index = betaSection.decode(buffer, index);

            if (!betaSection.complete) return index;
        }

        index = gammaSection.decode(buffer, index);

        if (!gammaSection.complete) return index;

        index = deltaSection.decode(buffer, index);

        if (!deltaSection.complete) return index;

        return finishDecode(buffer, index);
    }
}
