package DraraLix;

/**
 * Process-wide crypto policy.
 */
final class CryptoSettings {
    /** When set, ciphers also accept short (from 32-bit) keys. */
    static boolean allowShortKeys = false;
}
