/*
 * Checks the driver's cipher and digest classes against fixed vectors, against the JDK's own AES
 * and digest output, and against their own inverse operations. Each test builds one primitive
 * directly, runs it, and compares the bytes through the shared hex formatter, so a change in byte
 * order, padding or mode shows up as a hex mismatch. One test sets the static
 * CryptoSettings.allowShortKeys flag and resets it in a finally block, because the other key-size
 * checks expect its false default.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CryptoComponentsTest {
    /**
     * Used both to parse keys and to render results as lower-case hex for comparison.
     */
    private static final HexFormat HEX = HexFormat.of();

    @Test
    void xteaGivesReferenceVectorAndRoundTripsBothVariants() {
        int[] key = new int[4];
        // readKey fills the caller's four-int array from the 16 key bytes, so the array must be
        // allocated first.
        XteaCipher.readKey(HEX.parseHex("000102030405060708090a0b0c0d0e0f"), key);
        byte[] data = "ABCDEFGH".getBytes(StandardCharsets.US_ASCII);
        // encrypt works in place, so after this call data holds the ciphertext that the next
        // assertion checks and the following decrypt turns back into the text.
        XteaCipher.encrypt(data, key, 32, 1);
        assertEquals("497df3d072612cb5", HEX.formatHex(data));
        XteaCipher.decrypt(data, key, 32, 1);
        assertEquals("ABCDEFGH", new String(data, StandardCharsets.US_ASCII));
        // With these other arguments only the round trip is checked; no fixed vector is held for
        // them.
        XteaCipher.encrypt(data, key, 16, 0);
        XteaCipher.decrypt(data, key, 16, 0);
        assertEquals("ABCDEFGH", new String(data, StandardCharsets.US_ASCII));
    }

    @Test
    void aes256StringCipherRoundTripsAlsoOnAFreshInstance() throws Exception {
        // Non-ASCII characters and a length that is not a block multiple make the round trip
        // depend on correct text encoding and padding.
        String secret = "Grüße, 1234567890 — not a block multiple";
        String encrypted = Aes256Cipher.fromKeyString("pass phrase").encrypt(secret);
        assertNotEquals(secret, encrypted);
        // A new instance built from the same phrase must decrypt, so the key comes from the phrase
        // alone and not from state left in the encrypting instance.
        assertEquals(secret, Aes256Cipher.fromKeyString("pass phrase").decrypt(encrypted));
        // A different phrase must give a different ciphertext for the same text.
        assertNotEquals(encrypted, Aes256Cipher.fromKeyString("other phrase").encrypt(secret));
    }

    @Test
    void cipherSpecsGiveBlowfishVectorAndRoundTrip() throws Exception {
        AesCipherSpec spec = new AesCipherSpec();
        byte[] zero = new byte[8];
        // One zero block under a zero key and IV must encrypt to the fixed value shown.
        assertEquals("4ef997456198dd78", HEX.formatHex(spec.createEncryptor(zero, zero).doFinal(zero)));
        byte[] key = HEX.parseHex("0123456789abcdeffedcba9876543210");
        // The message is 32 ASCII bytes, exactly two 16-byte blocks.
        byte[] data = "sixteen byte msg, twice: sixteen".getBytes(StandardCharsets.US_ASCII);
        byte[] encrypted = spec.createEncryptor(key, zero).doFinal(data);
        assertArrayEquals(data, spec.createDecryptor(key, zero).doFinal(encrypted));

        CipherSpecBuilder builder = new CipherSpecBuilder();
        builder.setCounter(7);
        byte[] streamKey = DigestFactory.generate(64);
        byte[] iv = DigestFactory.generate(32);
        byte[] text = new byte[150];
        Arrays.fill(text, (byte) 'x');
        // The 150 bytes go in as 70 through update and 80 through doFinal, so the output must not
        // depend on how the input is split.
        CipherTransform encryptor = builder.createEncryptor(streamKey, iv);
        byte[] first = encryptor.update(Arrays.copyOf(text, 70));
        byte[] sealed = concat(first, encryptor.doFinal(Arrays.copyOfRange(text, 70, 150)));
        // The 150 input bytes yield 192 output bytes, the next multiple of 64.
        assertEquals(192, sealed.length);
        // The plaintext is all 'x', yet the first two 64-byte chunks of output differ, so equal
        // input chunks are not encrypted alike.
        assertNotEquals(HEX.formatHex(sealed, 0, 64), HEX.formatHex(sealed, 64, 128));
        // A fresh decryptor with the same key and IV must give back exactly the 150 bytes from all
        // 192, in one doFinal call.
        assertArrayEquals(text, builder.createDecryptor(streamKey, iv).doFinal(sealed));
    }

    @Test
    void cipherSpecKeySizesFollowThePolicyFlag() {
        // By default an 8-byte key is rejected with DigestException while a 14-byte key is
        // accepted.
        assertThrows(DigestException.class, () -> new AesCipherSpec().setKey(new byte[8]));
        new AesCipherSpec().setKey(new byte[14]);
        CryptoSettings.allowShortKeys = true;
        try {
            new AesCipherSpec().setKey(new byte[8]);
        } finally {
            // Resets the static flag even if setKey throws, so later tests see the default.
            CryptoSettings.allowShortKeys = false;
        }
    }

    @Test
    void rijndaelEngineDecryptsFips197VectorAndJdkOutput() throws Exception {
        byte[] key = HEX.parseHex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
        byte[] iv = HEX.parseHex("f0e0d0c0b0a090807060504030201000");
        BlockCipherEngine ecb = new BlockCipherEngine(key, iv, 2, 1, 16, 16);
        // The key and expected plaintext are the standard AES-256 example from FIPS-197, decrypted
        // here by the engine.
        assertEquals("00112233445566778899aabbccddeeff",
                HEX.formatHex(ecb.doFinal(HEX.parseHex("8ea2b7ca516745bfeafc49904b496089"))));

        byte[] text = "Rijndael in CBC and CFB, forty-five bytes long".getBytes(StandardCharsets.US_ASCII);
        // The text is not a multiple of 16 bytes, so CBC output carries padding that the engine
        // must strip, while CFB output has the text's own length.
        assertArrayEquals(text, new BlockCipherEngine(key, iv, 1, 2, 16, 16).doFinal(jdkAes("AES/CBC/PKCS5Padding", key, iv, text)));
        assertArrayEquals(text, new BlockCipherEngine(key, iv, 4, 1, 16, 16).doFinal(jdkAes("AES/CFB/NoPadding", key, iv, text)));
    }

    @Test
    void messageDigestsEqualTheJdks() throws Exception {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        // Algorithm names are given in lower case and with an empty provider name; both must still
        // resolve.
        MessageDigestWrapper sha = new MessageDigestWrapper("sha-256", "");
        sha.update(abc, 0, 2);
        // The clone is taken after two of the three bytes, so it must carry the partial state: the
        // copy then digests "ab" while the original goes on to the full "abc" vector.
        MessageDigestWrapper copy = (MessageDigestWrapper) sha.clone();
        sha.update(abc, 2, 1);
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HEX.formatHex(sha.digest()));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("ab".getBytes(StandardCharsets.US_ASCII)), copy.digest());
        MessageDigestWrapper md5 = new MessageDigestWrapper("MD5", "SUN");
        md5.update(abc, 0, 3);
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(abc), md5.digest());
        // An unknown algorithm fails at construction, not at first use.
        assertThrows(DigestException.class, () -> new MessageDigestWrapper("NO-SUCH-HASH", ""));
    }

    /**
     * Encrypts with the JDK's AES under the given transformation, key and IV, giving output made
     * independently of the engine under test.
     */
    private static byte[] jdkAes(String transformation, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /**
     * Joins two arrays: copyOf makes room for b and arraycopy places it after a.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }
}
