/*
 * Declares the same fourteen callbacks, with the same parameter lists, as HttpClientEvents. A
 * listener therefore receives each core event in the same form the event sink gets it.
 */
package DraraLix;

/**
 * Listener of HttpClientFacade: receives the events of its HttpClientCore.
 */
public interface HttpClientListener {
    void onConnected(int statusCode, String description);

    void onConnectionStatus(String connectionEvent, int statusCode, String description);

    void onDisconnected(int statusCode, String description);

    void onTransferEnd(int direction);

    void onError(int errorCode, String description);

    void onHeader(String field, String value);

    void onLog(int logLevel, String message, String logType);

    /**
     * This callback and onServerCertificate pass a boolean array alongside their data.
     * HttpRequest's matching HttpClientEvents methods leave that array untouched.
     */
    void onRedirect(String location, boolean[] accept);

    void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

    void onServerCertificate(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

    void onSslStatus(String message);

    void onTransferStart(int direction);

    void onStatus(String httpVersion, int statusCode, String description);

    void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
