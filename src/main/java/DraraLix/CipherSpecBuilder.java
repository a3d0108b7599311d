/*
 * Describes a symmetric cipher with one fixed size each for key and block (512 bits) and IV (256
 * bits). It builds paired encrypting and decrypting stream transforms that both take the padding,
 * mode, counter and salt length held here.
 */
package DraraLix;

public class CipherSpecBuilder extends SymmetricCipherSpec {

  private long counter = 0;
  private int saltLength = 0;

  public CipherSpecBuilder() {
    ivSizes = new KeySizeRange[1];
    ivSizes[0] = new KeySizeRange(256, 256, 0);
    keySizes = new KeySizeRange[1];
    keySizes[0] = new KeySizeRange(512, 512, 0);
    keySize = 512;
    blockSize = 512;
    ivSize = 256;
    mode = 1;
  }

  public void setCounter(long count) {
    counter = count;
  }

  public void setSaltLength(int length) {
    saltLength = length;
  }

  @Override
  public void setKey(byte[] key) {
    // The array is cloned, so later edits to the caller's array leave the stored key unchanged.
    this.key = key.clone();
  }

  @Override
  public void generateIV() throws DigestException {
    // Sizes are kept in bits and turned into bytes here: 256 / 8 gives a 32-byte IV, and the key
    // below gets 512 / 8 = 64 bytes.
    setIV(DigestFactory.generate(ivSize / 8));
  }

  @Override
  public void generateKey() throws DigestException {
    setKey(DigestFactory.generate(keySize / 8));
  }

  @Override
  public CipherTransform createEncryptor(byte[] key,
      byte[] iv) throws DigestException {
    // The counter and salt length are read at call time, so setCounter and setSaltLength must run
    // before this to take effect.
    return new DigestBlockStream(key, iv,
        padding,
        mode, counter, saltLength);
  }

  @Override
  public CipherTransform createDecryptor(byte[] key,
      byte[] iv) throws DigestException {
    return new DigestBlockInverseStream(key, iv,
        padding,
        mode, counter, saltLength);
  }
}
