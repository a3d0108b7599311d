/*
 * Declares the eleven As2EventSink callbacks with the same signatures, for receivers of As2Sender
 * events.
 */
package DraraLix;

/**
 * Listener of As2Sender; receives the As2EventSink events under the same names.
 */
public interface As2SenderListener {
    void onConnected(int statusCode, String description);

    void onDisconnected(int statusCode, String description);

    void onEndTransfer(int messageNumber);

    void onError(int statusCode, String text);

    void onHeader(String name, String value);

    void onPayload(String contentType, byte[] body);

    void onLog(String messageId, String requestUrl, String logFile, byte[] data);

    void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    void onStatus(String message);

    void onStartTransfer(int messageNumber);

    /**
     * As2SenderEngine calls its sink's onTransfer once per post, after the whole body is written,
     * with direction 0, the body length and 100 percent.
     */
    void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);
}
