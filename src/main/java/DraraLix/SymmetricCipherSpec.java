package DraraLix;

/**
 * Description of a symmetric cipher: allowed and default key and IV sizes and block size (bits), chaining
 * mode and padding (numbered as in BlockCipherBase), current key and IV, and factories of its transforms.
 */
public abstract class SymmetricCipherSpec {
    protected KeySizeRange[] keySizes;
    protected KeySizeRange[] ivSizes;
    protected int keySize;
    protected int blockSize;
    protected int ivSize;
    /**
     * mode and padding hold these defaults until a subclass or caller changes them.
     */
    protected int mode = 1;
    protected int padding = 2;
    protected byte[] key;
    protected byte[] iv;

    public abstract CipherTransform createEncryptor(byte[] key, byte[] iv) throws DigestException;

    public abstract CipherTransform createDecryptor(byte[] key, byte[] iv) throws DigestException;

    public abstract void generateKey() throws DigestException;

    public abstract void generateIV() throws DigestException;

    public void setKey(byte[] key) throws DigestException {
        this.key = checkSize(key, keySizes, "key");
    }

    public void setIV(byte[] iv) throws DigestException {
        this.iv = checkSize(iv, ivSizes, "IV");
    }

    private static byte[] checkSize(byte[] value, KeySizeRange[] sizes, String what) throws DigestException {
        // The subclass must fill keySizes and ivSizes before a key or IV is set.
        for (KeySizeRange range : sizes) {
            // Sizes are checked in bits: a 16-byte key needs a range holding 128.
            if (range.contains(value.length * 8)) {
                // A copy is kept, so later changes to the caller's array don't reach the cipher.
                return value.clone();
            }
        }
        throw new DigestException("Invalid " + what + " size: " + value.length * 8 + " bits");
    }
}
