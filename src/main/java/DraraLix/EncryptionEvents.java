package DraraLix;

/**
 * Events of an EncryptionEngine: errors, and progress when input is processed.
 */
public interface EncryptionEvents {
    /**
     * Callers pass a numeric code together with its text.
     */
    void onError(int code, String description);

    /**
     * bytesProcessed is a running count of input bytes; percentDone is the share of the input done
     * so far.
     */
    void onProgress(long bytesProcessed, int percentDone);
}
