package DraraLix;

/**
 * One chunk of decoded data handed to a ChunkSink.
 */
public class DataChunk {
	/**
	 * Starts as ByteConstants.EMPTY rather than null, so an unfilled chunk needs no null check.
	 */
	public byte[] data = ByteConstants.EMPTY;
}
