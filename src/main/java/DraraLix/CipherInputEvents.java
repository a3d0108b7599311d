package DraraLix;

/**
 * Events of a CipherInputComponent; it raises none.
 */
public interface CipherInputEvents {
}
