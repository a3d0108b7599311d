package DraraLix;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A view of a stream that the reader may close without closing the stream below it.
 */
public class WrappedInputStream extends FilterInputStream {
    public WrappedInputStream(InputStream in) {
        super(in);
    }

    /**
     * Closing does nothing, so the stream below can still be read afterwards. Its owner must close
     * it.
     */
    @Override
    public void close() {
        // The underlying stream stays open for its owner.
    }
}
