package DraraLix;

/**
 * Events of a CertificateSession: each certificate listed while a store is read (onProgress), the certificate taken from it (onComplete), and errors (onMessage).
 */
public interface CertificateEvents {
    /**
     * index places this certificate among the count the store lists.
     */
    void onProgress(byte[] encoded, String alias, String subject, String issuer, int index, int count);

    void onComplete(byte[] encoded, String alias, String subject, String issuer, boolean success);

    /**
     * The session reports code and message of the failed read, with the store format as store.
     */
    void onMessage(int code, String store, String message);
}
