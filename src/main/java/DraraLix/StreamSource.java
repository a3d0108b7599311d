package DraraLix;

/**
 * Events interface of CompressionEngine; the engine raises no events, so it has no methods.
 */
public interface StreamSource {
}
