package DraraLix;

/**
 * Listener of CertificateWrapper; receives the CertificateEvents under the same names.
 */
public interface CertificateListener {
    /**
     * Mirrors CertificateEvents method for method, with the same parameters.
     */
    void onProgress(byte[] encoded, String alias, String subject, String issuer, int index, int count);

    void onComplete(byte[] encoded, String alias, String subject, String issuer, boolean success);

    void onMessage(int code, String store, String message);
}
