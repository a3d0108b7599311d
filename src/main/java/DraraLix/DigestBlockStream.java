package DraraLix;

class DigestBlockStream extends BlockCipherBase
{

  private DigestBlockCore processor;

  DigestBlockStream (byte[] worda, byte[] digest, int nameSlot, int repeatable, long retText, int which)
  {
    // Block size, buffer size and the final size argument are all 64.
    super(digest, 64, 64, repeatable, nameSlot, 64);
    
    processor = new DigestBlockCore();
    processor.init(worda, digest, retText, which);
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
