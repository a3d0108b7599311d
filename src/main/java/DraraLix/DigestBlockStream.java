package DraraLix;

class DigestBlockStream extends ula
{

  private hza processor;

  DigestBlockStream (byte[] worda, byte[] digest, int nameSlot, int repeatable, long retText, int which)
  {
    // Block size, buffer size and the final size argument are all 64.
    super(digest, 64, 64, nameSlot, repeatable, 64);
    
    processor = new hza();
    processor.a(worda, digest, retText, which);
    this.k = true;
    b = true;
    this.c_2 = true;
  }

  @Override
  protected void a() throws Exception
  {
    // Each filled buffer g is passed to the hza processor.
    processor.b(g);
  }
}
