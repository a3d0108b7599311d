/*
 * Turns strings into encoded ciphertext and back with an AES engine keyed from a key string.
 * fromKeyString splits the derived material into key and IV and is the only way to build an
 * instance. encrypt turns UTF-8 text into bytes, runs them through the shared engine and encodes
 * the output; decrypt decodes the text, runs the engine's decrypt and reads the output back as
 * UTF-8.
 */
package DraraLix;

class Aes256Cipher extends StringCipher {
   private final byte[] key;
   private final byte[] iv;
   private final AesEngine cipher = new AesEngine();

   private Aes256Cipher(byte[] key, byte[] iv) throws Exception {
      this.cipher.setPaddingMode(1);
      this.cipher.setCipherMode(3);
      // The arrays are kept as passed, so every call on this instance uses the same key and IV.
      this.key = key;
      this.iv = iv;
   }

   // The 48 derived bytes hold a 32-byte key followed by a 16-byte IV.
   public static Aes256Cipher fromKeyString(String keyString) throws Exception {
      byte[] material = StringCipher.deriveKey(keyString, 48);
      byte[] keyBytes = new byte[32];
      byte[] ivBytes = new byte[16];
      System.arraycopy(material, 0, keyBytes, 0, 32);
      System.arraycopy(material, 32, ivBytes, 0, 16);
      return new Aes256Cipher(keyBytes, ivBytes);
   }

   @Override
   public String getAlgorithm() {
      return "AES256";
   }

   @Override
   public void reset() {
   }

   @Override
   public String encrypt(String plainText) throws Exception {
      byte[] data = OAuthUtil.stringToBytes(plainText, "utf-8");
      // Key and IV are set again on every encrypt and decrypt because the engine is reused.
      this.cipher.setKey(this.key);
      this.cipher.setIv(this.iv);
      this.cipher.setInput(data);
      return OAuthUtil.encodeBytes(this.cipher.getOutput());
   }

   @Override
   public String decrypt(String cipherText) throws Exception {
      byte[] data = OAuthUtil.decodeBytes(cipherText);
      this.cipher.setKey(this.key);
      this.cipher.setIv(this.iv);
      this.cipher.setInput(data);
      this.cipher.decrypt();
      return OAuthUtil.bytesToString(this.cipher.getOutput(), "utf-8");
   }
}
