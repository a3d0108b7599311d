package DraraLix;

/**
 * A source of bytes that ByteStreamWrapper is built on; the wrapper reads it for its engine.
 */
public interface ByteSource {
	/** The bytes to compress or inflate. */
	byte[] read();
}
