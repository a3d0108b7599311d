package DraraLix;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC (RFC 2104) over the hash of a MessageDigest, computed with javax.crypto.Mac.
 */
final class HmacUtil {
    /**
     * 64 bytes is the block size of MD5, SHA-1 and SHA-256.
     */
    private static final int BLOCK_SIZE = 64;

    private HmacUtil() {
    }

    /** A key longer than the hash block is replaced by its hash. */
    public static byte[] prepareKey(MessageDigest digest, byte[] key) {
        return key.length > BLOCK_SIZE ? digest.digest(key) : key;
    }

    public static byte[] compute(MessageDigest digest, byte[] key, byte[] data) throws Exception {
        // The Mac name comes from the digest name, e.g. SHA-256 gives HmacSHA256.
        String algorithm = "Hmac" + digest.getAlgorithm().replace("-", "").toUpperCase();
        Mac mac = Mac.getInstance(algorithm);
        // Mac hashes a key longer than the block itself, so compute also works without prepareKey.
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(data);
    }
}
