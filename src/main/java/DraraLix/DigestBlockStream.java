/*
 * Feeds data through a DigestBlockCore one block at a time. The constructor keys the core and
 * marks the stream initialized and encrypting, so no separate setup call is needed.
 */
package DraraLix;

class DigestBlockStream extends BlockCipherBase
{

  private DigestBlockCore processor;

  DigestBlockStream (byte[] key, byte[] iv, int padding, int mode, long counter, int saltLength)
  {
    super(iv, 64, 64, mode, padding, 64);
    
    processor = new DigestBlockCore();
    // The core receives the same iv that is passed to the base class.
    processor.init(key, iv, counter, saltLength);
    this.initialized = true;
    keyReady = true;
    this.encrypting = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    // Each filled block buffer is passed to the core processor.
    processor.transform(block);
  }
}
