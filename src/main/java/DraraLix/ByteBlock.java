/*
 * Pairs a byte array with a long offset and a count that starts at zero.
 */
package DraraLix;

class ByteBlock
{
  public byte[] data = null;  
  public long offset = 0;
  public int count = 0;
  
  public ByteBlock( byte[] buf )
  {
    data = buf;
  }
  
  public ByteBlock( byte[] buf, long off )
  {
    data = buf;
    offset = off;
  }
  
}
