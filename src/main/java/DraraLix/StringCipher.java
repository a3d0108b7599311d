package DraraLix;

import java.security.MessageDigest;

/**
 * Base of the string encryptors: text in, base64 text out, under key material derived from a pass
 * string.
 */
abstract class StringCipher {
    public abstract String getAlgorithm();

    public abstract void reset();

    public abstract String encrypt(String plainText) throws Exception;

    public abstract String decrypt(String cipherText) throws Exception;

    /**
     * length bytes of SHA-256 blocks D1 = H(pass), Dn = H(Dn-1 || pass) over the UTF-8 pass string
     * (EVP_BytesToKey with no salt and one iteration).
     */
    static byte[] deriveKey(String keyString, int length) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] pass = OAuthUtil.stringToBytes(keyString, "utf-8");
        byte[] material = new byte[length];
        byte[] previous = ByteConstants.EMPTY;
        // n advances by one SHA-256 block of 32 bytes; length 48 takes two blocks, the second cut
        // to 16 bytes, and length 0 gives an empty array.
        for (int n = 0; n < length; n += previous.length) {
            // update(previous) then digest(pass) hashes previous || pass; digest also resets sha,
            // so each block starts clean.
            sha.update(previous);
            previous = sha.digest(pass);
            System.arraycopy(previous, 0, material, n, Math.min(previous.length, length - n));
        }
        return material;
    }
}
