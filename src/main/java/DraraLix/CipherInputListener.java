package DraraLix;

/**
 * Listener of CipherInputWrapper; the component raises no events.
 */
public interface CipherInputListener {
}
