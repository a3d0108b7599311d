package DraraLix;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypting twin of CipherEncryptor. OFB and CFB (modes 3 and 4) run the block cipher forward in both
 * directions, the other modes backward.
 */
class CipherDecryptor extends BlockCipherBase {
    private final Cipher engine;

    CipherDecryptor(byte[] key, byte[] iv, int mode, int padding, int blockSize) throws DigestException {
        // blockSize is in bits: 64 gives 8-byte blocks.
        super(iv, blockSize / 8, blockSize / 8, mode, padding, blockSize / 8);
        try {
            engine = Cipher.getInstance("Blowfish/ECB/NoPadding");
            // OFB and CFB decrypt by encrypting the feedback, so they need the forward cipher; the
            // other modes undo each block.
            engine.init(mode == 3 || mode == 4 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
        } catch (GeneralSecurityException ex) {
            // Key-size and provider errors come out as a DigestException with the same message.
            throw new DigestException(ex.getMessage());
        }
        initialized = true;
        keyReady = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // ECB with NoPadding transforms the block in place; its length must be a multiple of 8
        // bytes.
        engine.doFinal(block, 0, block.length, block, 0);
    }
}
