package DraraLix;

/**
 * Base of the message digests: callers feed data with update and take the result with digest; the
 * subclass implements the hooks.
 */
abstract class DigestBase {
    /** DigestAlgorithms code of the algorithm. */
    protected int algorithmCode;

    /**
     * Neither update nor digest calls this, so reusing a digest needs an explicit initialize.
     */
    public abstract void initialize() throws DigestException;

    protected abstract void updateBlock(byte[] buf, int offset, int length) throws DigestException;

    protected abstract byte[] computeDigest() throws DigestException;

    public void update(byte[] buf, int offset, int length) throws DigestException {
        // update and digest only forward to the hooks, so the subclass owns buffering and state.
        updateBlock(buf, offset, length);
    }

    public byte[] digest() throws DigestException {
        return computeDigest();
    }
}
