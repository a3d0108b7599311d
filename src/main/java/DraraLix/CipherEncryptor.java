package DraraLix;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypting transform of AesCipherSpec: the 64-bit block cipher (Blowfish, 32 to 448-bit keys) run
 * by the base in the given mode and padding. blockSize is in bits.
 */
class CipherEncryptor extends BlockCipherBase {
    private final Cipher engine;

    CipherEncryptor(byte[] key, byte[] iv, int mode, int padding, int blockSize) throws DigestException {
        // blockSize is in bits: 64 gives 8-byte blocks.
        super(iv, blockSize / 8, blockSize / 8, mode, padding, blockSize / 8);
        try {
            engine = Cipher.getInstance("Blowfish/ECB/NoPadding");
            // Encrypting runs the forward cipher in every mode.
            engine.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
        } catch (GeneralSecurityException ex) {
            // Key-size and provider errors come out as a DigestException with the same message.
            throw new DigestException(ex.getMessage());
        }
        initialized = true;
        keyReady = true;
        encrypting = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // One block in place; NoPadding needs a multiple of 8 bytes.
        engine.doFinal(block, 0, block.length, block, 0);
    }
}
