package DraraLix;

/**
 * Shared byte-array constants.
 */
final class ByteConstants {
    /**
     * It has no elements that could change, so one instance serves every caller.
     */
    public static final byte[] EMPTY = new byte[0];
}
