package DraraLix;

import java.util.Hashtable;
import java.util.Vector;
import java.util.function.Function;

/**
 * A configured HTTP request target of the connector: URL, headers, authorization, content type,
 * the JSON paths of error messages and codes, the request parameters and response fields to mask
 * in the log, the cookies the server set, the logger and the API-call limiter. Its settings
 * (URL, Timeout, ProxyServer, ProxyPort, ProxyUser, ProxyPassword, and User and Password for
 * Basic authorization when no Authorization is set) come from the connection; a URL setting
 * takes the place of the scheme and host of every request URL. open builds the HttpClientCore of
 * one exchange, whose status stays readable until close.
 */
public class HttpConnection {
    private final String baseUrl;
    private final int timeout;
    private final String proxyServer;
    private final String proxyUser;
    private final String proxyPassword;
    private final String user;
    private final String password;
    private final ApiCallLimiter apiCallLimiter;
    private final Vector<HeaderEntry> headers = new Vector<>();
    private final Vector<CookieEntry> cookies = new Vector<>();
    private final Vector<String> errorMessagePaths = new Vector<>();
    private final Vector<String> errorCodePaths = new Vector<>();
    private final Vector<String> maskedRequestParams = new Vector<>();
    private final Vector<String> maskedResponseFields = new Vector<>();
    private boolean maskRequestParams;
    private boolean maskResponseFields;
    private String url = "";
    private String authorization = "";
    private String contentType = "";
    private Logger2 logger;
    private HttpClientCore core;

    public HttpConnection(AttributeSet settings, Logger2 logger, ApiCallLimiter apiCallLimiter) {
        // With null settings every lookup yields null, so every setting counts as not set.
        this(lookup(settings), logger, apiCallLimiter);
    }

    /** A setting that cannot be read as one value counts as not set. */
    private static Function<String, String> lookup(AttributeSet settings) {
        return name -> {
            try {
                return settings == null ? null : settings.getValue(name);
            } catch (ConnectorException e) {
                return null;
            }
        };
    }

    /** Settings by property name; ConfigParser.createConnection reads them from the connection. */
    HttpConnection(Function<String, String> settings, Logger2 logger, ApiCallLimiter apiCallLimiter) {
        // Empty means request URLs are used as given (see target).
        this.baseUrl = text(settings.apply("url"));
        String seconds = text(settings.apply("timeout"));
        // Seconds, 60 when not set; a value that is not an integer makes the constructor throw
        // NumberFormatException.
        this.timeout = seconds.length() > 0 ? Integer.parseInt(seconds) : 60;
        String proxy = text(settings.apply("proxyserver"));
        String port = text(settings.apply("proxyport"));
        // The port is joined only when both are set: "host" and "8080" give "host:8080"; a port
        // without a server gives "".
        this.proxyServer = proxy.length() > 0 && port.length() > 0 ? proxy + ":" + port : proxy;
        this.proxyUser = text(settings.apply("proxyuser"));
        this.proxyPassword = text(settings.apply("proxypassword"));
        this.user = text(settings.apply("user"));
        this.password = text(settings.apply("password"));
        this.logger = logger;
        this.apiCallLimiter = apiCallLimiter;
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The value of the Authorization header; empty sends none. */
    public void setAuthorization(String authorization) {
        this.authorization = authorization == null ? "" : authorization;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType == null ? "" : contentType;
    }

    public void addHeader(String name, String value) {
        headers.add(new HeaderEntry(name, value));
    }

    /** The cookies the server set; they are sent back with later requests. */
    public Vector<CookieEntry> getCookies() {
        // The live list, not a copy; HttpRequest.onSetCookie changes it and open sends its
        // entries.
        return cookies;
    }

    /** "errormessagepath" and "errorcodepath" name the JSON paths of a failed response's error. */
    public void setProperties(Hashtable<String, String[]> properties) {
        set(errorMessagePaths, properties.get("errormessagepath"));
        set(errorCodePaths, properties.get("errorcodepath"));
    }

    /**
     * Replaces every message path with this one; the code paths stay.
     */
    public void setErrorPath(String path) {
        set(errorMessagePaths, new String[] {path});
    }

    /**
     * Null leaves the list as it was; otherwise its whole content is replaced.
     */
    private static void set(Vector<String> list, String[] values) {
        if (values != null) {
            list.clear();
            for (String v : values) {
                list.add(v);
            }
        }
    }

    Vector<String> getErrorMessagePaths() {
        return errorMessagePaths;
    }

    Vector<String> getErrorCodePaths() {
        return errorCodePaths;
    }

    public Vector<String> getMaskedRequestParams() {
        return maskedRequestParams;
    }

    public void setMaskRequestParams(boolean mask) {
        this.maskRequestParams = mask;
    }

    public Vector<String> getMaskedResponseFields() {
        return maskedResponseFields;
    }

    public void setMaskResponseFields(boolean mask) {
        this.maskResponseFields = mask;
    }

    public Logger2 getLogger() {
        return logger;
    }

    public void setLogger(Logger2 logger) {
        this.logger = logger;
    }

    public ApiCallLimiter getApiCallLimiter() {
        return apiCallLimiter;
    }

    /** The request body as it may be logged: the masked form parameters read "******". */
    String maskRequest(String body) {
        // Off, or no body: returned unchanged.
        if (!maskRequestParams || body == null) {
            return body;
        }
        for (String name : maskedRequestParams) {
            // Anchored at the start or after "&", and the name is quoted literally, so "pw" masks
            // "a=1&pw=x&b=2" to "a=1&pw=******&b=2" but leaves "xpw=1" alone.
            body = body.replaceAll("(^|&)(" + java.util.regex.Pattern.quote(name) + ")=[^&]*", "$1$2=******");
        }
        return body;
    }

    /** The response body as it may be logged: the masked JSON string fields read "******". */
    String maskResponse(String body) {
        if (!maskResponseFields || body == null) {
            return body;
        }
        for (String name : maskedResponseFields) {
            // Only string values are masked, escaped quotes included: {"token": "a\"b"} becomes
            // {"token": "******"}. Numbers and objects stay.
            body = body.replaceAll("(\"" + java.util.regex.Pattern.quote(name) + "\"\\s*:\\s*\")(\\\\.|[^\"\\\\])*\"", "$1******\"");
        }
        return body;
    }

    /** The engine of one exchange, set up from this connection; events go to the sink. */
    HttpClientCore open(HttpClientEvents sink) {
        // Replaces the core of the previous exchange; getResponseCode reads this one from now on.
        core = new HttpClientCore(sink, this);
        core.setUrl(target(url));
        core.setReadTimeout(timeout);
        core.setProxyHost(proxyServer);
        core.setProxyUser(proxyUser);
        core.setProxyPassword(proxyPassword);
        // A set Authorization wins; the User and Password settings are used only when it is empty.
        if (authorization.length() > 0) {
            core.getRequestHeaders().add(new HeaderEntry("Authorization", authorization));
        } else {
            core.getConnectionOptions().setUser(user);
            core.getConnectionOptions().setPassword(password);
        }
        if (contentType.length() > 0) {
            core.setContentType(contentType);
        }
        // Connection headers go after Authorization.
        core.getRequestHeaders().addAll(headers);
        // Cookies set by earlier responses go back with this request.
        for (CookieEntry c : cookies) {
            core.addCookie(c);
        }
        return core;
    }

    /** The URL with the scheme and host of the URL setting, when there is one. */
    String target(String url) {
        int scheme = url.indexOf("://");
        if (baseUrl.length() == 0 || scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        // The trailing slash is dropped because the request path brings its own.
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        return base + (path < 0 ? "" : url.substring(path));
    }

    /** The status of the last response, 0 when none. */
    public int getResponseCode() {
        // 0 before the first open and after close.
        return core == null ? 0 : core.getResponseCode();
    }

    /** Ends the exchange. */
    public void close() {
        // Only the exchange is dropped; settings, headers and cookies stay for the next open.
        core = null;
    }
}
