/*
 * Reads and writes a long value in a byte range, passing both directions to StringUtils with the
 * same offset and length.
 */
package DraraLix;

class UnsafeAccessor extends LongCodec {

  @Override
  public void writeLong(long value, byte[] data, int offset, int length) {

    StringUtils.writeLong(value, data, offset, length);
  }

  @Override
  public long readLong(byte[] data, int offset, int length) {

    return StringUtils.readLong(data, offset, length);
  }

}
