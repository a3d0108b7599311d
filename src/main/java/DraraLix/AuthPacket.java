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
        headerSize = 48;
    }

    @Override
    public void writeTo(AsnEncoder pEnc) throws AmfException {
        AsnEncoder chunk = new AsnEncoder();

        keyHeader.write(chunk);

        if (keyHeader.type == 0)
            alphaSection.write(chunk);
        else if (keyHeader.type == 2)
            betaSection.write(chunk);

        gammaSection.write(chunk);
        deltaSection.write(chunk);

        // The whole chunk is finished with the 48-byte header size before it is copied out.
        chunk.finish(headerSize);

        pEnc.writeBytes(chunk.toByteArray());
    }

    @Override
    protected int parseFields(byte[] buffer, int index) {
        index = keyHeader.parse(buffer, index);

        // Stops at the first incomplete field and returns its index, so parsing can resume once
        // more bytes arrive.
        if (!keyHeader.complete) return index;

        if (keyHeader.type == 0) {
            index = alphaSection.parse(buffer, index);

            if (!alphaSection.complete) return index;
        }
        else if (keyHeader.type == 2) {
            index = betaSection.parse(buffer, index);

            if (!betaSection.complete) return index;
        }

        index = gammaSection.parse(buffer, index);

        if (!gammaSection.complete) return index;

        index = deltaSection.parse(buffer, index);

        if (!deltaSection.complete) return index;

        return parseRest(buffer, index);
    }
}
