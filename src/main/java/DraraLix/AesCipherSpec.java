/*
 * Describes one symmetric cipher: its allowed key and IV sizes in bits, its default sizes, and the
 * mode, padding and block size passed to each encryptor or decryptor it creates. It also generates
 * random keys and IVs.
 */
package DraraLix;

public class AesCipherSpec extends SymmetricCipherSpec
{
    public AesCipherSpec()
    {
        // The lower key bound drops from 112 to 32 bits only when CryptoSettings.allowShortKeys is
        // set; the upper bound stays 448.
        keySizes = new KeySizeRange[] { new KeySizeRange(CryptoSettings.allowShortKeys ? 32 : 112, 448, 1) };
        ivSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
        ivSize = 64;
        blockSize = 64;
        keySize = 128;
        mode = 1;
        padding = 1;
    }

    @Override
    public CipherTransform createDecryptor(byte[] key, byte[] iv) throws DigestException
    {
        return new CipherDecryptor(key, iv, mode, padding, blockSize);
    }

    @Override
    public CipherTransform createEncryptor(byte[] key, byte[] iv) throws DigestException
    {
        return new CipherEncryptor(key, iv, mode, padding, blockSize);
    }

    @Override
    public void generateKey() throws DigestException
    {
        // Sizes are in bits, so the default keySize 128 asks for 16 random bytes; likewise ivSize
        // 64 in generateIV asks for 8.
        setKey(DigestFactory.generate(keySize / 8));
    }

    @Override
    public void generateIV() throws DigestException
    {
        setIV(DigestFactory.generate(ivSize / 8));
    }

    @Override
    public void setKey(byte[] key) throws DigestException
    {
        super.setKey(key);
    }
}
