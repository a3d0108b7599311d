/*
 * Holds the settings and data of one AES operation and runs it with javax.crypto on demand.
 * setInput drops any earlier result; decrypt stores the decrypted input, while getOutput returns
 * the stored result or, when there is none, encrypts the input and stores that. Each run builds a
 * new Cipher from the current settings.
 */
package DraraLix;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES over javax.crypto with key, IV, cipher mode (1 CBC, 2 ECB, 3 OFB, 4 CFB) and padding mode
 * (1 none, 2 PKCS#7). The output is the input encrypted, or decrypted once decrypt() has run for it.
 */
class AesEngine {
    private static final String[] MODES = {"CBC", "ECB", "OFB", "CFB"};
    private int cipherMode = 1;
    private int paddingMode = 2;
    private byte[] key;
    private byte[] iv;
    private byte[] input = ByteConstants.EMPTY;
    private byte[] output;

    void setCipherMode(int mode) {
        if (mode < 1 || mode > 4) {
            throw new AmfException("Unsupported cipher mode: " + mode);
        }
        cipherMode = mode;
    }

    void setPaddingMode(int mode) {
        if (mode != 1 && mode != 2) {
            throw new AmfException("Unsupported padding mode: " + mode);
        }
        paddingMode = mode;
    }

    void setKey(byte[] key) {
        this.key = key;
    }

    void setIv(byte[] iv) {
        this.iv = iv;
    }

    void setInput(byte[] input) {
        this.input = input;
        // Without this, getOutput would return the result for the previous input instead of
        // encrypting the new one.
        output = null;
    }

    void decrypt() throws Exception {
        output = run(Cipher.DECRYPT_MODE);
    }

    byte[] getOutput() throws Exception {
        if (output == null) {
            output = run(Cipher.ENCRYPT_MODE);
        }
        return output;
    }

    private byte[] run(int direction) throws Exception {
        // Modes map through MODES[mode - 1], e.g. mode 2 with the default padding gives
        // "AES/ECB/PKCS5Padding"; for AES blocks that padding is PKCS#7.
        Cipher cipher = Cipher.getInstance("AES/" + MODES[cipherMode - 1] + "/" + (paddingMode == 2 ? "PKCS5Padding" : "NoPadding"));
        // ECB takes no IV, so iv is needed only in the other three modes, while key is needed in
        // all.
        if (cipherMode == 2) {
            cipher.init(direction, new SecretKeySpec(key, "AES"));
        } else {
            cipher.init(direction, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        }
        return cipher.doFinal(input);
    }
}
