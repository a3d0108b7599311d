package DraraLix;

/**
 * Listener of EncryptionWrapper; receives the EncryptionEvents under the same names.
 */
public interface EncryptionListener {
    /**
     * The signature is the same as EncryptionEvents.onError, so an event can be passed on argument
     * for argument.
     */
    void onError(int code, String description);

    void onProgress(long bytesProcessed, int percentDone);
}
