package DraraLix;

import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

/**
 * HttpClientFacade wraps HttpClientCore and forwards its events to an
 * optional listener.
 */
public class HttpClientFacade implements HttpClientEvents {
    private HttpClientCore client = null;
    private HttpClientListener listener = null;

    /**
     * Constructs an instance of <code>HttpClientFacade</code>.
     */
    public HttpClientFacade() {
        this(null);
    }

    /**
     * Constructs an instance of <code>HttpClientFacade</code> with listener.
     */
    public HttpClientFacade(HttpClientListener listener) {
        this(listener, null);
    }

    /**
     * Constructs an instance of <code>HttpClientFacade</code> with listener.
     */
    public HttpClientFacade(HttpClientListener listener, Object outer) {
        this.listener = listener;

        try {
            // The core receives this facade as its event sink; when no outer object is given, the
            // facade itself is passed as the owner.
            this.client = new HttpClientCore(this, outer == null ? this : outer);

            // The defaults below are applied while the initializing flag is set, and the flag is
            // cleared once they are all in place.
            this.client.initializing = true;

            client.setDebugMode(false);
            client.setRealm("");
            // Request retry is switched on while the retry count is 0.
            client.setRetryRequest(true);
            client.setCharset("");
            client.setRetryCount(0);
            client.setBufferSize(0);
            client.setProxyUser("");
            client.setBody("");
            client.setLocalAddress("");
            client.setConnectTimeout(0);
            // Read timeout defaults to 60 while the connect timeout stays at 0.
            client.setReadTimeout(60);
            client.setContentLength(0L);
            client.setVersion("");
            client.setReferer("");
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }

        this.client.initializing = false;
    }

    /**
     * Sets the event listener.
     */
    public void setListener(HttpClientListener listener) {
        // The listener may be replaced at any time and may be null, which drops events.
        this.listener = listener;
    }

    /**
     * Sets the realm for authorization.
     */
    public void setRealm(String realm) {
        try {
            this.client.setRealm(realm);
        } catch (AmfException e) {
            // Every setter in this class rethrows checked core exceptions as UncheckedAmfException
            // with the original as cause.
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Gets the realm for authorization.
     */
    public String getRealm() {
        return this.client.getRealm();
    }

    /**
     * Sets the charset used for decoding.
     */
    public void setCharset(String charset) {
        try {
            this.client.setCharset(charset);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Gets the timeout.
     */
    public int getTimeout() {
        return this.client.getTimeout();
    }

    /**
     * Sets the retry count.
     */
    public void setRetryCount(int count) {
        try {
            this.client.setRetryCount(count);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Retrieves whether a connection is to be made over <code>SSL</code> or not.
     */
    public boolean isSecure() {
        return this.client.isSecure();
    }

    /**
     * Returns the hostname of the server.
     */
    public String getHostname() {
        return this.client.getHostname();
    }

    /**
     * Sets the hostname of the server.
     */
    public void setHostname(String hostname) {
        try {
            this.client.setHostname(hostname);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Clears all of the request headers.
     */
    public void clearHeaders() {
        // This clears the core's own header collection in place.
        this.client.getRequestHeaders().clear();
    }

    /**
     * Adds a custom header.
     */
    public void addHeader(String name, String value) {
        // Headers are appended, so adding the same name again gives a second entry instead of
        // replacing the first.
        this.client.getRequestHeaders().add(new HeaderEntry(name, value));
    }

    /**
     * Clears all of the cookies.
     */
    public void clearCookies() {
        try {
            // A new, empty collection replaces the existing cookies.
            this.client.setCookies(new CookieCollection());
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets whether the connection should follow redirects or not.
     */
    public void setFollowRedirects(boolean followRedirects) {
        try {
            this.client.getConnectionOptions().setFollowRedirects(followRedirects);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the maximum number of redirects to process.
     */
    public void setMaxRedirects(int maxRedirects) {
        try {
            this.client.getConnectionOptions().setMaxRedirects(maxRedirects);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the authentication user name.
     */
    public void setAuthUser(String user) {
        try {
            this.client.getConnectionOptions().setUser(user);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the authentication user password.
     */
    public void setAuthPassword(String password) {
        try {
            this.client.getConnectionOptions().setPassword(password);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the authentication server port.
     */
    public void setAuthPort(int port) {
        try {
            this.client.getConnectionOptions().setPort(port);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the authentication server realm.
     */
    public void setAuthRealm(String realm) {
        try {
            this.client.getConnectionOptions().setRealm(realm);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Returns the server port.
     */
    public int getPort() {
        return this.client.getPort();
    }

    /**
     * Sets the buffer size.
     */
    public void setBufferSize(int bufferSize) {
        try {
            this.client.setBufferSize(bufferSize);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Returns the URL.
     */
    public String getUrl() {
        return this.client.getUrl();
    }

    /**
     * Sets the URL.
     */
    public void setUrl(String url) {
        try {
            this.client.setUrl(url);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the request method.
     */
    public void setMethod(String requestMethod) {
        try {
            this.client.setMethod(requestMethod);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Returns the HTTP Keep-Alive flag.
     */
    public boolean isKeepAlive() {
        return this.client.isKeepAlive();
    }

    /**
     * Sets the proxy host.
     */
    public void setProxyHost(String host) {
        try {
            this.client.setProxyHost(host);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the proxy user.
     */
    public void setProxyUser(String user) {
        try {
            this.client.setProxyUser(user);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the password for the proxy server.
     */
    public void setProxyPassword(String password) {
        try {
            this.client.setProxyPassword(password);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the proxy realm.
     */
    public void setProxyRealm(String proxyRealm) {
        try {
            this.client.setProxyRealm(proxyRealm);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Returns the number of response headers.
     */
    public int getHeaderCount() {
        return this.client.getResponseHeaders().size();
    }

    /**
     * Returns the response header name located at the specified position.
     */
    public String getHeaderName(int index) {
        // The index must be within 0 to getHeaderCount() - 1.
        return this.client.getResponseHeaders().get(index).getName();
    }

    /**
     * Returns the response header value located at the specified position.
     */
    public String getHeaderValue(int index) {
        return this.client.getResponseHeaders().get(index).getValue();
    }

    /**
     * Returns the response body.
     */
    public String getBody() {
        return this.client.getBody();
    }

    /**
     * Sets the request body.
     */
    public void setBody(String body) {
        try {
            this.client.setBody(body);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Returns the response body bytes.
     */
    public byte[] getBodyBytes() {
        return this.client.getBodyBytes();
    }

    /**
     * Sets a copy of the body bytes.
     */
    public void setBodyBytes(byte[] bodyBytes) {
        try {
            // The array is cloned, so later changes by the caller do not reach the request body;
            // null is passed as null.
            this.client.setBodyBytes(bodyBytes != null ? bodyBytes.clone() : null);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Adds an HTTP cookie to be sent with the request.
     */
    public void addCookie(String name, int value) {
        try {
            this.client.addCookie(new CookieEntry(name, value));
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the authorization scheme to use.
     */
    public void setAuthScheme(int authScheme) {
        try {
            this.client.getAuthentication().setScheme(authScheme);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the authorization scheme to use as a enum string.
     */
    public void setAuthSchemeByName(String authScheme) {
        try {
            if (authScheme == null) {
                // Null is rejected explicitly, so it cannot fail later in the equalsIgnoreCase
                // calls.
                throw new AmfException(
                "The Enum string value can't be null.");
            }

            // Names are matched ignoring case. Example: BASIC maps to 0, DIGEST to 1, PROPRIETARY
            // to 2, NONE to 3, NTLM to 4 and NEGOTIATE to 5; any other name raises an error.
            if (authScheme.equalsIgnoreCase("BASIC")) {
                this.setAuthScheme(0);
            } else if (authScheme.equalsIgnoreCase("DIGEST")) {
                this.setAuthScheme(1);
            } else if (authScheme.equalsIgnoreCase("PROPRIETARY")) {
                this.setAuthScheme(2);
            } else if (authScheme.equalsIgnoreCase("NONE")) {
                this.setAuthScheme(3);
            } else if (authScheme.equalsIgnoreCase("NTLM")) {
                this.setAuthScheme(4);
            } else if (authScheme.equalsIgnoreCase("NEGOTIATE")) {
                this.setAuthScheme(5);
            } else {
                throw new AmfException(
                "The Enum string value '" + authScheme + "' is invalid.");
            }

            return;
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets whether the request uses a preemptive authorization.
     */
    public void setAuthPreemptive(boolean authPreemptive) {
        try {
            this.client.getAuthentication().setPreemptive(authPreemptive);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the ntlm domain.
     */
    public void setNtlmDomain(String ntlmDomain) {
        try {
            this.client.getAuthentication().setDomain(ntlmDomain);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the ntlm flags.
     */
    public void setNtlmFlags(int ntlmFlags) {
        try {
            this.client.getAuthentication().setFlags(ntlmFlags);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the ntlm host.
     */
    public void setNtlmHost(String ntlmHost) {
        try {
            this.client.getAuthentication().setHost(ntlmHost);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the ntlm version.
     */
    public void setNtlmVersion(int ntlmVersion) {
        try {
            this.client.getAuthentication().setVersion(ntlmVersion);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the ntlm workstation.
     */
    public void setNtlmWorkstation(String ntlmWorkstation) {
        try {
            this.client.getAuthentication().setWorkstation(ntlmWorkstation);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the request content type.
     */
    public void setContentType(String contentType) {
        try {
            this.client.setContentType(contentType);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the request body.
     */
    public void setRequestBody(String body) {
        try {
            // This adds a body entry instead of replacing the body set through setBody.
            this.client.addEntry(new RequestEntry(body));
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Adds a form field.
     */
    public void addField(int weight, String name, String value, String state) {
        try {
            this.client.addEntry(new RequestEntry(weight, name, value, state));
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Adds a form field through the alternative entry method.
     */
    public void addFieldOnce(int weight, String name, String value,
            String state) {
        try {
            // This goes through the core's addEntryOnce instead of addEntry.
            this.client.addEntryOnce(new RequestEntry(weight, name, value, state));
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the connect timeout.
     */
    public void setConnectTimeout(int connectTimeout) {
        try {
            this.client.setConnectTimeout(connectTimeout);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Gets the response message.
     */
    public String getResponseMessage() {
        return client.getResponseMessage();
    }

    /**
     * Sets the read timeout.
     */
    public void setReadTimeout(int readTimeout) {
        try {
            this.client.setReadTimeout(readTimeout);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Gets the response status code.
     */
    public int getResponseCode() {
        return this.client.getResponseCode();
    }

    /**
     * Gets the response bytes.
     */
    public byte[] getResponseBytes() {
        return this.client.getResponseBytes();
    }

    /**
     * Sets the Content-Length header.
     */
    public void setContentLength(long contentLength) {
        try {
            this.client.setContentLength(contentLength);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Gets the response header.
     */
    public String getResponseHeader() {
        return this.client.getResponseHeader();
    }

    /**
     * Gets the response URL.
     */
    public String getResponseUrl() {
        return this.client.getResponseUrl();
    }

    /**
     * Sets the HTTP version to use for executing the request.
     */
    public void setVersion(String version) {
        try {
            this.client.setVersion(version);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the accept header.
     */
    public void setAccept(String accept) {
        try {
            this.client.setAccept(accept);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the accept-language header.
     */
    public void setAcceptLanguage(String acceptLanguage) {
        try {
            this.client.setAcceptLanguage(acceptLanguage);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Gets the referer header.
     */
    public String getReferer() {
        return this.client.getReferer();
    }

    /**
     * Sets the referer header.
     */
    public void setReferer(String referer) {
        try {
            this.client.setReferer(referer);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Gets the underlying socket used by this object.
     */
    public SSLSocket getSocket() {
        return this.client.getSocket();
    }

    /**
     * Resolves a url relative to the current URL.
     */
    public String resolveUrl(String url) {
        try {
            return this.client.resolveUrl(url);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the user-agent.
     */
    public void setUserAgent(String userAgent) {
        try {
            this.client.setUserAgent(userAgent);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Connects to the specified hostname.
     */
    public void connect() {
        try {
            this.client.connect();
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the accept-encoding header.
     */
    public void setAcceptEncoding(String acceptEncoding) {
        try {
            this.client.setAcceptEncoding(acceptEncoding);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the cache-control header.
     */
    public void setCacheControl(String cacheControl) {
        try {
            this.client.setCacheControl(cacheControl);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Disconnects from the hostname.
     */
    public void disconnect() {
        try {
            this.client.disconnect();
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the host header.
     */
    public void setHost(String host) {
        try {
            this.client.setHost(host);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the connection header.
     */
    public void setConnection(String connection) {
        try {
            this.client.setConnection(connection);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sends the request to the specified URL.
     */
    public void send() {
        try {
            this.client.send();
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the output stream for the response data.
     */
    public void setOutputStream(OutputStream outputStream) {
        try {
            this.client.setOutputStream(outputStream);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    /**
     * Sets the input stream from where to take the put data.
     */
    public void setInputStream(InputStream inputStream) {
        try {
            this.client.setInputStream(inputStream);
        } catch (AmfException e) {
            throw new UncheckedAmfException(e);
        }
    }

    // ++ HttpClientEvents implementation ++ //

    @Override
    public void onConnected(int statusCode, String description) {
        // The listener is optional: with none set, events are dropped silently. The same rule
        // holds for every event method below.
        if (this.listener != null) {
            this.listener.onConnected(statusCode, description);
        }
    }

    @Override
    public void onConnectionStatus(String connectionEvent, int statusCode, String description) {
        if (this.listener != null) {
            this.listener.onConnectionStatus(connectionEvent, statusCode, description);
        }
    }

    @Override
    public void onDisconnected(int statusCode, String description) {
        if (this.listener != null) {
            this.listener.onDisconnected(statusCode, description);
        }
    }

    @Override
    public void onTransferEnd(int direction) {
        if (this.listener != null) {
            this.listener.onTransferEnd(direction);
        }
    }

    @Override
    public void onError(int errorCode, String description) {
        if (this.listener != null) {
            this.listener.onError(errorCode, description);
        }
    }

    @Override
    public void onHeader(String field, String value) {
        if (this.listener != null) {
            this.listener.onHeader(field, value);
        }
    }

    @Override
    public void onLog(int logLevel, String message, String logType) {
        if (this.listener != null) {
            this.listener.onLog(logLevel, message, logType);
        }
    }

    @Override
    public void onRedirect(String location, boolean[] accept) {
        if (this.listener != null) {
            this.listener.onRedirect(location, accept);
        }
    }

    @Override
    public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
        if (this.listener != null) {
            this.listener.onSetCookie(name, value, expires, domain, path, secure);
        }
    }

    @Override
    public void onServerCertificate(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
        if (this.listener != null) {
            this.listener.onServerCertificate(certEncoded, certSubject, certIssuer, status, accept);
        }
    }

    @Override
    public void onSslStatus(String message) {
        if (this.listener != null) {
            this.listener.onSslStatus(message);
        }
    }

    @Override
    public void onTransferStart(int direction) {
        if (this.listener != null) {
            this.listener.onTransferStart(direction);
        }
    }

    @Override
    public void onStatus(String httpVersion, int statusCode, String description) {
        if (this.listener != null) {
            this.listener.onStatus(httpVersion, statusCode, description);
        }
    }

    @Override
    public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
        if (this.listener != null) {
            this.listener.onTransfer(direction, bytesTransferred, percentDone, text);
        }
    }
}
