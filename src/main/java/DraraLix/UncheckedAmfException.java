package DraraLix;

/**
 * A component error rethrown by a wrapper; the AmfException is its cause.
 */
public class UncheckedAmfException extends RuntimeException {
    public UncheckedAmfException(AmfException cause) {
        super(cause.getMessage(), cause);
    }

    public int getCode() {
        // The cause is always the AmfException passed to the constructor, so this cast holds.
        return ((AmfException) getCause()).getCode();
    }
}
