package DraraLix;

/**
 * A source of bytes that ByteStreamWrapper is built on; the wrapper keeps it.
 */
public interface ByteSource {
}
