/*
 * The setters fill request state: URL, method, single-valued and repeated headers, body or form
 * entries, cookies, proxy and credentials. send validates the URL and repeats exchange on
 * transport failure. exchange builds the body and picks the verb. It loops over redirect hops,
 * opening a configured connection for each hop, writing the body and reading status and headers.
 * Then it reads the final body into memory or into a caller's stream. Response fields are cleared
 * at the start of each exchange, so they always describe the latest attempt. connect and
 * disconnect manage a separate socket that send does not use.
 */
package DraraLix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The HTTP client engine behind HttpClientFacade and the connector's HttpRequest. It keeps the
 * request settings, sends the request through java.net.HttpURLConnection (following redirects
 * itself, so that each one is reported) and keeps the response status, headers and body. Its
 * events go to the HttpClientEvents sink. A response status of 400 or more is raised as an
 * AmfException carrying the status, after the response has been kept.
 */
public class HttpClientCore {
    /** Raised by the owner while it sets the defaults. */
    public boolean initializing;

    /**
     * Receives status, header, cookie, redirect, transfer-progress, connect, disconnect, error and
     * debug-log events.
     */
    private final HttpClientEvents sink;
    private final ConnectionOptions connectionOptions = new ConnectionOptions();
    private final Authentication authentication = new Authentication();
    /**
     * Single-valued headers from the named setters: put replaces an earlier value, insertion order
     * is kept, and open skips null or empty values.
     */
    private final Map<String, String> namedHeaders = new LinkedHashMap<>();
    /**
     * Extra headers appended after the named ones with addRequestProperty, so several values of
     * one name are all sent.
     */
    private final Vector<HeaderEntry> requestHeaders = new Vector<>();
    /**
     * Form fields and raw text pieces that requestBody joins with '&' when no body bytes are set.
     */
    private final Vector<RequestEntry> entries = new Vector<>();
    /**
     * Sent as one Cookie header; Set-Cookie responses are only reported to the sink, not added to
     * this collection.
     */
    private CookieCollection cookies = new CookieCollection();

    private boolean debugMode;
    private String realm = "";
    private boolean retryRequest;
    private int retryCount;
    private String charset = "";
    /**
     * Size of the read buffer for the response body; 0 or less uses 4096 bytes.
     */
    private int bufferSize;
    /**
     * Either "host" or "host:port"; without a port, open uses 80.
     */
    private String proxyHost = "";
    private String proxyUser = "";
    private String proxyPassword = "";
    private String proxyRealm = "";
    /**
     * Null or empty means the request entries, or the input stream, supply the body instead.
     */
    private byte[] body;
    private String localAddress = "";
    private int connectTimeout;
    private int readTimeout;
    private long contentLength;
    private String version = "";
    private String url = "";
    private String method = "";
    /**
     * When set, the response body is copied here and responseBody stays empty.
     */
    private OutputStream outputStream;
    /**
     * Body source used only when no byte body and no entries exist.
     */
    private InputStream inputStream;
    /**
     * Set only by connect for an https URL; cleared by disconnectSocket.
     */
    private SSLSocket socket;
    private Socket plainSocket;

    private int responseCode;
    private String responseMessage = "";
    private final Vector<HeaderEntry> responseHeaders = new Vector<>();
    private byte[] responseBody = ByteConstants.EMPTY;
    private String responseUrl = "";

    public HttpClientCore(HttpClientEvents sink, Object owner) {
        this.sink = sink;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setRetryRequest(boolean retryRequest) {
        this.retryRequest = retryRequest;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public void setProxyRealm(String proxyRealm) {
        this.proxyRealm = proxyRealm;
    }

    /** The response body as text. */
    public String getBody() {
        // Decoded with responseCharset: the charset setting first, then a charset parameter of
        // Content-Type, else UTF-8.
        return new String(responseBody, responseCharset());
    }

    /** Sets the request body; an empty text sends none. */
    public void setBody(String body) {
        // Encoded at once with the current charset, so setCharset must be called before setBody
        // for it to apply.
        this.body = body == null ? null : body.getBytes(requestCharset());
    }

    public byte[] getBodyBytes() {
        return responseBody;
    }

    public void setBodyBytes(byte[] body) {
        this.body = body;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    /** Seconds; 0 takes the read timeout. */
    public void setConnectTimeout(int connectTimeout) {
        // Converted through millis, so a negative value counts as 0 too.
        this.connectTimeout = connectTimeout;
    }

    /** Seconds; 0 waits without limit. */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getTimeout() {
        return readTimeout;
    }

    /** The length of a body sent from the input stream; 0 sends it in chunks. */
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /** The HTTP version asked for; HttpURLConnection speaks HTTP/1.1. */
    public void setVersion(String version) {
        this.version = version;
    }

    public String getReferer() {
        return header("Referer");
    }

    public void setReferer(String referer) {
        namedHeaders.put("Referer", referer);
    }

    public void setAccept(String accept) {
        namedHeaders.put("Accept", accept);
    }

    public void setAcceptLanguage(String acceptLanguage) {
        namedHeaders.put("Accept-Language", acceptLanguage);
    }

    public void setAcceptEncoding(String acceptEncoding) {
        namedHeaders.put("Accept-Encoding", acceptEncoding);
    }

    public void setCacheControl(String cacheControl) {
        namedHeaders.put("Cache-Control", cacheControl);
    }

    public void setUserAgent(String userAgent) {
        namedHeaders.put("User-Agent", userAgent);
    }

    public void setHost(String host) {
        namedHeaders.put("Host", host);
    }

    public void setConnection(String connection) {
        namedHeaders.put("Connection", connection);
    }

    public void setContentType(String contentType) {
        namedHeaders.put("Content-Type", contentType);
    }

    public boolean isKeepAlive() {
        // An unset Connection header counts as keep-alive; only "close", in any case, returns
        // false.
        return !"close".equalsIgnoreCase(header("Connection"));
    }

    public boolean isSecure() {
        return url.regionMatches(true, 0, "https:", 0, 6);
    }

    public String getHostname() {
        try {
            // A malformed or empty URL yields an empty host instead of an exception.
            return new URL(url).getHost();
        } catch (IOException e) {
            return "";
        }
    }

    public void setHostname(String hostname) {
        try {
            URL u = new URL(url);
            setUrl(new URL(u.getProtocol(), hostname, u.getPort(), u.getFile()).toString());
        } catch (IOException e) {
            throw new AmfException(4002, "Invalid URL: " + url);
        }
    }

    public int getPort() {
        try {
            URL u = new URL(url);
            // An explicit port wins, else the protocol default (443 for https, 80 for http); a
            // malformed URL gives 0.
            return u.getPort() >= 0 ? u.getPort() : u.getDefaultPort();
        } catch (IOException e) {
            return 0;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url == null ? "" : url;
    }

    /** The request method; when empty, POST is sent with a body and GET without. */
    public void setMethod(String method) {
        // Upper-cased so a method such as "post" matches the "POST" checks in exchange.
        this.method = method == null ? "" : method.toUpperCase();
    }

    public Vector<HeaderEntry> getRequestHeaders() {
        return requestHeaders;
    }

    public Vector<HeaderEntry> getResponseHeaders() {
        return responseHeaders;
    }

    public void setCookies(CookieCollection cookies) {
        this.cookies = cookies;
    }

    public void addCookie(CookieEntry cookie) {
        cookies.add(cookie);
    }

    public ConnectionOptions getConnectionOptions() {
        return connectionOptions;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    /** A body text or a form field; fields are sent form-encoded when no body is set. */
    public void addEntry(RequestEntry entry) {
        entries.add(entry);
    }

    /** Like addEntry, but first drops the fields of the same name. */
    public void addEntryOnce(RequestEntry entry) {
        // Only form fields with exactly the same, case-sensitive name are dropped; text entries
        // always stay.
        entries.removeIf(e -> !e.isText() && e.getName().equals(entry.getName()));
        entries.add(entry);
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** The status line, the header lines, an empty line and the body. */
    public byte[] getResponseBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The status line always reads HTTP/1.1. The head is encoded as ISO-8859-1;
        // getResponseHeader ends each line with CRLF, and the extra CRLF gives the blank separator
        // line.
        byte[] head = ("HTTP/1.1 " + responseCode + " " + responseMessage + "\r\n" + getResponseHeader() + "\r\n")
                .getBytes(StandardCharsets.ISO_8859_1);
        out.write(head, 0, head.length);
        out.write(responseBody, 0, responseBody.length);
        return out.toByteArray();
    }

    /** The response headers as "Name: value" lines. */
    public String getResponseHeader() {
        StringBuilder sb = new StringBuilder();
        for (HeaderEntry h : responseHeaders) {
            sb.append(h.getName()).append(": ").append(h.getValue()).append("\r\n");
        }
        return sb.toString();
    }

    /** The URL the response came from, after redirects. */
    public String getResponseUrl() {
        return responseUrl;
    }

    /** The socket opened by connect for an https URL, else null. */
    public SSLSocket getSocket() {
        return socket;
    }

    public String resolveUrl(String relative) {
        try {
            return new URL(new URL(url), relative).toString();
        } catch (IOException e) {
            throw new AmfException(4002, "Cannot resolve " + relative + ": " + e.getMessage());
        }
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Opens a socket to the server (an SSL socket for https, kept for getSocket). Requests do not
     * need it: HttpURLConnection keeps its own connections alive.
     */
    public void connect() {
        try {
            // Any earlier socket is closed first, so at most one is held at a time.
            disconnectSocket();
            plainSocket = isSecure() ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            if (localAddress.length() > 0) {
                // Port 0 lets the system choose any free local port on the given address.
                plainSocket.bind(new InetSocketAddress(localAddress, 0));
            }
            // Uses connectTimeout alone, without the read-timeout fallback that open applies; 0
            // waits without limit.
            plainSocket.connect(new InetSocketAddress(getHostname(), getPort()), millis(connectTimeout));
            if (plainSocket instanceof SSLSocket) {
                socket = (SSLSocket) plainSocket;
                // The handshake runs here so certificate or protocol failures surface as a connect
                // error.
                socket.startHandshake();
            }
            sink.onConnected(0, "Connected to " + getHostname() + ":" + getPort());
        } catch (IOException e) {
            // The sink hears of the failure with code 4003 before the exception is thrown.
            sink.onConnected(4003, e.getMessage());
            throw new AmfException(4003, "Cannot connect to " + getHostname() + ": " + e.getMessage());
        }
    }

    public void disconnect() {
        disconnectSocket();
        sink.onDisconnected(0, "Disconnected");
    }

    private void disconnectSocket() {
        try {
            if (plainSocket != null) {
                plainSocket.close();
            }
        } catch (IOException e) {
            // A close failure is only logged; the fields are cleared regardless.
            LogUtil.log(e);
        }
        plainSocket = null;
        socket = null;
    }

    /** Sends the request to the URL; failures of the transport are retried retryCount times. */
    public void send() {
        if (url.length() == 0) {
            throw new AmfException(4002, "No URL specified.");
        }
        // For example, retryRequest true with retryCount 2 gives 3 attempts; with retryRequest
        // false there is 1 attempt whatever the count.
        int attempts = retryRequest ? retryCount + 1 : 1;
        for (int attempt = 1;; attempt++) {
            try {
                exchange();
                break;
            } catch (IOException e) {
                if (attempt >= attempts) {
                    sink.onError(4004, e.toString());
                    throw new AmfException(4004, "HTTP request to " + url + " failed: " + e);
                }
            }
        }
        // Checked after the loop, so status, headers and body of an error response are already
        // kept for the caller.
        if (responseCode >= 400) {
            throw new AmfException(responseCode, "HTTP protocol error. " + responseCode + " " + responseMessage);
        }
    }

    /** The standard reason phrase of a status, for a status line that carries none; else empty. */
    private static String reasonPhrase(int code) {
        switch (code) {
            case 200: return "OK";
            case 201: return "Created";
            case 202: return "Accepted";
            case 204: return "No Content";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 303: return "See Other";
            case 304: return "Not Modified";
            case 307: return "Temporary Redirect";
            case 308: return "Permanent Redirect";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            case 415: return "Unsupported Media Type";
            case 422: return "Unprocessable Content";
            case 429: return "Too Many Requests";
            case 500: return "Internal Server Error";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            case 504: return "Gateway Timeout";
            default: return "";
        }
    }

    private void exchange() throws IOException {
        // Clearing here keeps a retried attempt from mixing headers or body with the failed one.
        responseHeaders.clear();
        responseBody = ByteConstants.EMPTY;
        byte[] data = requestBody();
        // For example, with an empty method and form entries added, the verb is POST; with nothing
        // to send it is GET.
        String verb = method.length() > 0 ? method : (data != null || inputStream != null ? "POST" : "GET");
        String target = url;
        for (int redirects = 0;; redirects++) {
            HttpURLConnection conn = open(target);
            conn.setRequestMethod(verb);
            log("Request: " + verb + " " + target);
            // && binds tighter than ||: byte data is written with any verb, while a stream body is
            // skipped for GET.
            if (data != null || inputStream != null && !verb.equals("GET")) {
                conn.setDoOutput(true);
                if (data != null) {
                    // Byte bodies and a known stream length use fixed-length mode; otherwise
                    // chunked mode with the default chunk size (0).
                    conn.setFixedLengthStreamingMode(data.length);
                } else if (contentLength > 0) {
                    conn.setFixedLengthStreamingMode(contentLength);
                } else {
                    conn.setChunkedStreamingMode(0);
                }
                // Closing the output stream completes the request body before the response is
                // read.
                try (OutputStream out = conn.getOutputStream()) {
                    if (data != null) {
                        out.write(data);
                    } else {
                        inputStream.transferTo(out);
                    }
                }
            }
            // getResponseCode is where HttpURLConnection sends the request and reads the status
            // line.
            responseCode = conn.getResponseCode();
            // A status line without reason text gets the standard phrase, or empty for codes not
            // listed.
            responseMessage = conn.getResponseMessage() == null || conn.getResponseMessage().isEmpty() ? reasonPhrase(responseCode) : conn.getResponseMessage();
            sink.onStatus("HTTP/1.1", responseCode, responseMessage);
            log("Response: " + responseCode + " " + responseMessage);
            // Headers of every hop, redirects included, are reported, and their Set-Cookie lines
            // are passed on.
            readHeaders(conn);
            String location = conn.getHeaderField("Location");
            // With maxRedirects 20, hops 0 to 19 may be followed; a 21st 3xx response becomes the
            // final response, and its body is read.
            if (responseCode >= 300 && responseCode < 400 && location != null && connectionOptions.followRedirects
                    && redirects < connectionOptions.maxRedirects) {
                // A one-element array the sink can set to false to refuse the redirect; the 3xx
                // response is then kept as final.
                boolean[] accept = {true};
                sink.onRedirect(location, accept);
                if (accept[0]) {
                    // A relative Location is resolved against the current hop's URL, not the
                    // original one.
                    target = new URL(new URL(target), location).toString();
                    // 303 always turns into GET without body; a POST answered with 301 or 302 does
                    // too; 307 and 308 keep the verb and body. A stream body also stops, because
                    // GET skips it.
                    if (responseCode == 303 || verb.equals("POST") && responseCode != 307 && responseCode != 308) {
                        verb = "GET";
                        data = null;
                    }
                    conn.disconnect();
                    // Only the final hop's headers stay in responseHeaders, although the sink saw
                    // them all.
                    responseHeaders.clear();
                    continue;
                }
            }
            readBody(conn);
            // Set only after a final response, so getResponseUrl shows where the body came from.
            responseUrl = target;
            return;
        }
    }

    private HttpURLConnection open(String target) throws IOException {
        Proxy proxy = Proxy.NO_PROXY;
        if (proxyHost.length() > 0) {
            // "proxy:3128" gives host proxy and port 3128. A colon at position 0 is not taken as a
            // separator, so the whole text becomes the host with port 80.
            int colon = proxyHost.lastIndexOf(':');
            proxy = colon > 0
                    ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost.substring(0, colon),
                            Integer.parseInt(proxyHost.substring(colon + 1))))
                    : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, 80));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection(proxy);
        // Redirects are turned off here so the loop in exchange can report and control each hop.
        conn.setInstanceFollowRedirects(false);
        // A connect timeout of 0 falls back to the read timeout; both 0 wait without limit.
        conn.setConnectTimeout(millis(connectTimeout > 0 ? connectTimeout : readTimeout));
        conn.setReadTimeout(millis(readTimeout));
        conn.setUseCaches(false);
        for (Map.Entry<String, String> h : namedHeaders.entrySet()) {
            if (h.getValue() != null && h.getValue().length() > 0) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        // The form type is added only when the caller set no Content-Type and requestBody will use
        // the entries. Text entries also trigger it.
        if (header("Content-Type").length() == 0 && (body == null || body.length == 0) && !entries.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        // Appended after the named headers; setRequestProperty calls below replace any Cookie,
        // Proxy-Authorization or Authorization value added here.
        for (HeaderEntry h : requestHeaders) {
            conn.addRequestProperty(h.getName(), h.getValue());
        }
        if (!cookies.isEmpty()) {
            conn.setRequestProperty("Cookie", cookies.toHeaderValue());
        }
        if (proxyUser.length() > 0) {
            conn.setRequestProperty("Proxy-Authorization", "Basic " + base64(proxyUser + ":" + proxyPassword));
        }
        String user = connectionOptions.user;
        if (user.length() > 0) {
            // Scheme 0 sends Basic credentials up front; 3 sends none. Any other scheme registers
            // an Authenticator that java.net consults when the server or proxy challenges.
            if (authentication.scheme == 0) {
                conn.setRequestProperty("Authorization", "Basic " + base64(user + ":" + connectionOptions.password));
            } else if (authentication.scheme != 3) {
                String name = authentication.domain.length() > 0 ? authentication.domain + "\\" + user : user;
                // Copied once into a char array held by the authenticator for this connection.
                char[] password = connectionOptions.password.toCharArray();
                conn.setAuthenticator(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(name, password);
                    }
                });
            }
        }
        return conn;
    }

    private void readHeaders(HttpURLConnection conn) {
        // Index 0 holds the status line with a null key, so reading starts at 1 and stops at the
        // first null key.
        for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
            String name = conn.getHeaderFieldKey(i);
            String value = conn.getHeaderField(i);
            responseHeaders.add(new HeaderEntry(name, value));
            sink.onHeader(name, value);
            if (name.equalsIgnoreCase("Set-Cookie")) {
                setCookie(value);
            }
        }
    }

    private void setCookie(String header) {
        // For example, "id=abc; Path=/; Secure" reports name id, value abc, path "/" and secure
        // true. Attribute names match in any case; others, such as HttpOnly, are ignored.
        String[] parts = header.split(";");
        int eq = parts[0].indexOf('=');
        String expires = "";
        String domain = "";
        String path = "";
        boolean secure = false;
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            String lower = p.toLowerCase();
            if (lower.startsWith("expires=")) {
                expires = p.substring(8);
            } else if (lower.startsWith("domain=")) {
                domain = p.substring(7);
            } else if (lower.startsWith("path=")) {
                path = p.substring(5);
            } else if (lower.equals("secure")) {
                secure = true;
            }
        }
        // The value is everything after the first '=', so "a=b=c" gives value "b=c"; with no '='
        // the whole part is the name and the value is empty.
        sink.onSetCookie(eq < 0 ? parts[0].trim() : parts[0].substring(0, eq).trim(),
                eq < 0 ? "" : parts[0].substring(eq + 1).trim(), expires, domain, path, secure);
    }

    private void readBody(HttpURLConnection conn) throws IOException {
        // For status 400 or more the error stream is read; if it is null, the body stays empty and
        // no transfer events fire.
        InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        if (in != null) {
            long length = conn.getContentLengthLong();
            long total = 0;
            byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 4096];
            sink.onTransferStart(1);
            try (InputStream body = in) {
                // Reading stops when read returns 0 or -1.
                for (int n; (n = body.read(buffer)) > 0;) {
                    total += n;
                    // A fresh copy is needed because the buffer is reused and the chunk is handed
                    // to the sink and to the stream.
                    byte[] chunk = java.util.Arrays.copyOf(buffer, n);
                    // Computed in long before the cast: 2048 of 8192 bytes gives 25. An unknown
                    // length (-1) reports 0.
                    sink.onTransfer(1, total, length > 0 ? (int) (total * 100 / length) : 0, chunk);
                    if (outputStream != null) {
                        outputStream.write(chunk);
                    } else {
                        kept.write(chunk);
                    }
                }
            }
            sink.onTransferEnd(1);
        }
        // Stays empty when the body went to outputStream.
        responseBody = kept.toByteArray();
    }

    /** The body to send: the set body unless empty, else the request entries, else none. */
    private byte[] requestBody() {
        if (body != null && body.length > 0) {
            return body;
        }
        if (entries.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (RequestEntry e : entries) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A text entry is appended raw. A field is URL-encoded as name=value, so fields a="x
            // y" and b="1" give "a=x+y&b=1".
            if (e.isText()) {
                sb.append(e.getName());
            } else {
                sb.append(URLEncoder.encode(e.getName(), requestCharset())).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), requestCharset()));
            }
        }
        return sb.toString().getBytes(requestCharset());
    }

    private void log(String message) {
        if (debugMode) {
            sink.onLog(2, message, "Info");
        }
    }

    private String header(String name) {
        String value = namedHeaders.get(name);
        return value == null ? "" : value;
    }

    private java.nio.charset.Charset requestCharset() {
        // An unknown charset name makes Charset.forName throw, from setBody as well as from
        // sending.
        return charset.length() > 0 ? java.nio.charset.Charset.forName(charset) : StandardCharsets.UTF_8;
    }

    private java.nio.charset.Charset responseCharset() {
        if (charset.length() > 0) {
            return java.nio.charset.Charset.forName(charset);
        }
        for (HeaderEntry h : responseHeaders) {
            // From "text/html; charset=ISO-8859-1" this takes ISO-8859-1; an invalid name ends the
            // search and UTF-8 is used.
            int at = h.getName().equalsIgnoreCase("Content-Type") ? h.getValue().toLowerCase().indexOf("charset=") : -1;
            if (at >= 0) {
                try {
                    return java.nio.charset.Charset.forName(h.getValue().substring(at + 8).split(";")[0].trim());
                } catch (RuntimeException e) {
                    break;
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static int millis(int seconds) {
        // Negative seconds count as 0, which java.net treats as no limit.
        return seconds > 0 ? seconds * 1000 : 0;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Redirect and credential settings of the connection. */
    public static class ConnectionOptions {
        /**
         * By default, redirects are followed up to 20 times.
         */
        private boolean followRedirects = true;
        private int maxRedirects = 20;
        /**
         * Empty means open adds no Authorization header and no Authenticator.
         */
        private String user = "";
        private String password = "";
        private int port;
        private String realm = "";

        public void setFollowRedirects(boolean followRedirects) {
            this.followRedirects = followRedirects;
        }

        public void setMaxRedirects(int maxRedirects) {
            this.maxRedirects = maxRedirects;
        }

        public void setUser(String user) {
            this.user = user == null ? "" : user;
        }

        public void setPassword(String password) {
            this.password = password == null ? "" : password;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setRealm(String realm) {
            this.realm = realm;
        }
    }

    /**
     * The authorization scheme: 0 Basic (sent with the request), 1 Digest, 2 proprietary,
     * 3 none, 4 NTLM, 5 Negotiate (answered through java.net when the server asks). The NTLM
     * fields are kept; java.net uses its own.
     */
    public static class Authentication {
        /**
         * The default 0 selects Basic.
         */
        private int scheme;
        private boolean preemptive;
        private String domain = "";
        private int flags;
        private String host = "";
        private int version;
        private String workstation = "";

        public void setScheme(int scheme) {
            this.scheme = scheme;
        }

        public void setPreemptive(boolean preemptive) {
            this.preemptive = preemptive;
        }

        public void setDomain(String domain) {
            this.domain = domain == null ? "" : domain;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setWorkstation(String workstation) {
            this.workstation = workstation;
        }
    }
}
