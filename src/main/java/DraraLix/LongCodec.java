package DraraLix;

/**
 * Writes and reads a long as the given number of big-endian bytes in a byte range.
 */
abstract class LongCodec {

  /**
   * Big-endian, so 258 written over 2 bytes gives 0x01 then 0x02.
   */
  public abstract void writeLong(long value, byte[] data, int offset, int length);

  public abstract long readLong(byte[] data, int offset, int length);

}
