package DraraLix;

/**
 * Decrypting twin of DigestBlockStream: the same key stream core, with the base run in the decrypt
 * direction.
 */
class DigestBlockInverseStream extends BlockCipherBase {
    private DigestBlockCore processor;

    DigestBlockInverseStream(byte[] key, byte[] iv, int padding, int mode, long counter, int saltLength) {
        // The 64-byte block size matches the 64-byte key stream of each transform.
        super(iv, 64, 64, mode, padding, 64);
        processor = new DigestBlockCore();
        processor.init(key, iv, counter, saltLength);
        // The key is already set up by the core, so the base needs no separate key step.
        initialized = true;
        keyReady = true;
    }

    @Override
    protected void processBlock() {
        processor.transform(block);
    }
}
