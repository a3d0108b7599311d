package DraraLix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Opens the input stream of a request source.
 */
final class StreamUtil {
    private StreamUtil() {
    }

    /** The stream itself, the input of a URL connection, or a stream over a byte array. */
    public static InputStream open(Object source) throws IOException {
        // The given stream is returned itself, so closing the result closes it.
        if (source instanceof InputStream) {
            return (InputStream) source;
        }
        if (source instanceof URLConnection) {
            return ((URLConnection) source).getInputStream();
        }
        if (source instanceof byte[]) {
            return new ByteArrayInputStream((byte[]) source);
        }
        // Any other source, null included, is an IOException.
        throw new IOException("No input stream for " + source + ".");
    }
}
