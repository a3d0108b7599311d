/*
 * Fills byte arrays of a requested length from one shared SecureRandom.
 */
package DraraLix;

import java.security.SecureRandom;

/**
 * Random key and IV material.
 */
final class DigestFactory {
    private static final SecureRandom RANDOM = new SecureRandom();

    static byte[] generate(int length) {
        // A zero length gives an empty array.
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
