package DraraLix;

/**
 * Events of a ResponseSessionCore.
 */
public interface ResponseSessionEvents {
    void onTransferEnd(int direction);

    void onError(int code, String description);

    void onResponseCode(int code, int codeType, boolean[] flags);

    void onHeader(String name, String value);

    void onLog(int level, String message, String type);

    void onProgress(int direction, long bytesTransferred, long rate, int percentDone);

    void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    void onSslStatus(String message);

    void onTransferStart(int direction);

    void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);
}
