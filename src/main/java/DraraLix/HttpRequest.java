package DraraLix;

/**
 * Runs the exchanges of an HttpConnection through its HttpClientCore: sends the request with a
 * method and an optional body, passes each response header to onHeader, keeps the status, headers
 * and body of the response, and hands the body of a successful response to the PageResponse
 * handler. A failed status is raised as a ConnectorException naming the status and the messages
 * found at the connection's error paths; execute and the verbs send a rate-limited request again
 * after the wait its error names. Requests and responses are logged through the connection's
 * logger, masked as the connection says.
 */
public class HttpRequest implements HttpClientEvents {
    /**
     * Counts sends after the first one, so a request is sent at most four times.
     */
    private static final int MAX_RETRIES = 3;

    protected HttpConnection connection;
    protected PageResponse handler;
    private String body;
    private OAuthSigner signer;
    private int statusCode;
    private String responseBody = "";
    private final StringBuilder responseHeaders = new StringBuilder();

    public HttpRequest(HttpConnection connection) {
        this.connection = connection;
    }

    public HttpRequest(HttpConnection connection, PageResponse handler) throws ConnectorException {
        this(connection);
        this.handler = handler;
    }

    public void setHandler(PageResponse handler) {
        this.handler = handler;
    }

    public void setSigner(OAuthSigner signer) {
        this.signer = signer;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** POST when a body is set, else GET. */
    public void execute() throws ConnectorException {
        // An empty body counts as none, so the request goes out as GET.
        run(body != null && body.length() > 0 ? "POST" : "GET");
    }

    /** Like execute, but sent once: a rate-limited request is not sent again. */
    public void executeSingle() throws ConnectorException {
        sendRequest(body != null && body.length() > 0 ? "POST" : "GET");
    }

    public void get() throws ConnectorException {
        run("GET");
    }

    public void post() throws ConnectorException {
        run("POST");
    }

    public void put() throws ConnectorException {
        run("PUT");
    }

    /**
     * Sends the request; when the error names a wait in its RetryAfter property (a rate limit),
     * waits that long and sends it again, up to MAX_RETRIES times.
     */
    private void run(String method) throws ConnectorException {
        for (int retries = 0;; retries++) {
            try {
                sendRequest(method);
                return;
            } catch (ConnectorException e) {
                // An error without RetryAfter is not a rate limit and passes through unchanged, as
                // does the error after the last retry.
                String wait = e.findErrorProperty("RetryAfter");
                if (wait == null || retries >= MAX_RETRIES) {
                    throw e;
                }
                log(2, "Rate limited; sending again in {0} ms.", wait);
                try {
                    // The wait is in milliseconds; a value that is not a number throws
                    // NumberFormatException out of run.
                    Thread.sleep(Long.parseLong(wait));
                } catch (InterruptedException interrupted) {
                    // Keeps the interrupt flag and gives up with the rate-limit error.
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    /** Sends the request with the method and reads the response. */
    public void sendRequest(String method) throws ConnectorException {
        // Cleared first, so a failure before any response leaves 0 and "" instead of the previous
        // exchange's values.
        statusCode = 0;
        responseBody = "";
        responseHeaders.setLength(0);
        try {
            ApiCallLimiter limiter = connection.getApiCallLimiter();
            if (limiter != null) {
                // Taken before every send, retries included, and before the connection opens.
                limiter.acquire();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw ErrorFactory.create(e, 262145, ErrorSource.HTTP, "Interrupted while waiting to call the API.", new Object[0]);
        }
        // This request receives the events of the exchange, including headers and cookies.
        HttpClientCore exchange = connection.open(this);
        exchange.setMethod(method);
        exchange.setBody(body);
        if (signer != null) {
            // Signed after the method and body are set, before the exchange is logged and sent.
            signer.sign(exchange);
        }
        log(2, "{0} {1}", method, exchange.getUrl());
        if (body != null && body.length() > 0) {
            log(3, "Request body: {0}", connection.maskRequest(body));
        }
        try {
            exchange.send();
        } catch (AmfException e) {
            // Status and body are kept before throwing, so getResponseBody returns the error body.
            statusCode = exchange.getResponseCode();
            responseBody = exchange.getBody();
            log(2, "Response: {0} {1}", statusCode, exchange.getResponseMessage());
            log(3, "Response body: {0}", connection.maskResponse(responseBody));
            // Status 0: no response arrived, so the engine's own message is raised.
            if (statusCode == 0) {
                throw ErrorFactory.create(e, 262145, ErrorSource.HTTP, "{0}", new Object[] {e.getMessage()});
            }
            String errors = errorMessages(responseBody);
            throw ErrorFactory.create(e, 262145, ErrorSource.HTTP, "HTTP protocol error. {0} {1}.{2}",
                    new Object[] {statusCode, exchange.getResponseMessage(), errors.length() > 0 ? " " + errors : ""});
        }
        statusCode = exchange.getResponseCode();
        responseBody = exchange.getBody();
        log(2, "Response: {0} {1}", statusCode, exchange.getResponseMessage());
        log(3, "Response body: {0}", connection.maskResponse(responseBody));
        // Only a successful response reaches the handler.
        if (handler != null) {
            handler.read(responseBody);
        }
    }

    /** The texts at the error message and code paths of a JSON body, joined by spaces. */
    private String errorMessages(String text) {
        // A body that is not JSON gives "" and the error names only the status. Message paths come
        // before code paths.
        StringBuilder sb = new StringBuilder();
        try {
            JsonCursor.Node root = JsonCursor.parseText(text, false);
            for (String path : connection.getErrorMessagePaths()) {
                append(sb, JsonCursor.find(root, path));
            }
            for (String path : connection.getErrorCodePaths()) {
                append(sb, JsonCursor.find(root, path));
            }
        } catch (AmfException notJson) {
            return "";
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, JsonCursor.Node node) {
        // Paths that are missing or hold JSON null add nothing.
        if (node != null && node.type != JsonNodeType.NULL) {
            String text = JsonCursor.text(node);
            // Skipped when the text already occurs anywhere in the result: after "Not found",
            // "found" is not added.
            if (sb.indexOf(text) < 0) {
                sb.append(sb.length() > 0 ? " " : "").append(text);
            }
        }
    }

    private void log(int level, String fmt, Object... args) {
        Logger2 logger = connection.getLogger();
        if (logger != null) {
            logger.log(level, LogCategory.HTTP, fmt, args);
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The body of the last response, also of a failed one. */
    public String getResponseBody() {
        return responseBody;
    }

    /** The headers of the last response as "Name: value" lines. */
    public String getResponseHeaders() {
        return responseHeaders.toString();
    }

    public void close() {
        connection.close();
    }

    // ++ HttpClientEvents implementation ++ //

    /** Each response header; a subclass may look at the ones it needs. */
    @Override
    public void onHeader(String field, String value) {
        // Only the current exchange's headers, because sendRequest clears them first.
        responseHeaders.append(field).append(": ").append(value).append("\r\n");
    }

    @Override
    public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
        // One cookie per name, holding the latest value; expires, domain, path and secure are not
        // kept.
        connection.getCookies().removeIf(c -> c.getName().equals(name));
        connection.getCookies().add(new CookieEntry(name, value));
    }

    @Override
    public void onConnected(int statusCode, String description) {
    }

    @Override
    public void onConnectionStatus(String connectionEvent, int statusCode, String description) {
    }

    @Override
    public void onDisconnected(int statusCode, String description) {
    }

    @Override
    public void onTransferEnd(int direction) {
    }

    @Override
    public void onError(int errorCode, String description) {
    }

    @Override
    public void onLog(int logLevel, String message, String logType) {
    }

    @Override
    public void onRedirect(String location, boolean[] accept) {
    }

    @Override
    public void onServerCertificate(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    }

    @Override
    public void onSslStatus(String message) {
    }

    @Override
    public void onTransferStart(int direction) {
    }

    @Override
    public void onStatus(String httpVersion, int statusCode, String description) {
    }

    @Override
    public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    }
}
