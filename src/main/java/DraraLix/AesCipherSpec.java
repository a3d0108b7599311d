package DraraLix;

public class AesCipherSpec extends SymmetricCipherSpec
{
    public AesCipherSpec()
    {
        // Key length range in bits; the lower bound depends on the CryptoSettings flag.
        i = new SizeRange[] { new SizeRange(CryptoSettings.bU ? 32 : 112, 448, 1) };
        h = new SizeRange[] { new SizeRange(64, 64, 0) };
        // Block and IV size are both 64 bits, so generateIv yields 8 bytes.
        d = 64;
        e = 64;
        c_2 = 128;
        j = 1;
        k = 1;
    }

    @Override
    public CipherTransform newDecryptor(byte[] key, byte[] iv) throws DigestException
    {
        return new CipherDecryptor(key, iv, j, k, e);
    }

    @Override
    public CipherTransform newEncryptor(byte[] key, byte[] iv) throws DigestException
    {
        return new CipherEncryptor(key, iv, j, k, e);
    }

    @Override
    public void generateKey() throws DigestException
    {
        // Default key is 128 bits, so 16 random bytes.
        byte[] temp = DigestFactory.a(c_2 / 8);
        setKey(temp);
    }

    @Override
    public void generateIv() throws DigestException
    {
        byte[] temp = DigestFactory.a(d / 8);
        b(temp);
    }

    @Override
    public void setKey(byte[] key) throws DigestException
    {
        super.setKey(key);
    }
}
