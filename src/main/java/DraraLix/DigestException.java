package DraraLix;

/**
 * Error of a digest or cipher component (bad key or IV size, unknown algorithm, provider failure).
 */
public class DigestException extends AmfException {
    /**
     * Takes a message only; provider errors are passed on by their text.
     */
    public DigestException(String message) {
        super(message);
    }
}
