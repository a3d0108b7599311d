/*
 * Obtains OAuth 1.0 and 2.0 tokens over an HttpConnection. It builds authorization URLs, sends
 * request-token, access-token, refresh, password-grant and polling requests, and reads the token
 * out of each reply. Request inputs live in the shared parameters list: addParameter keeps the
 * first non-empty value for each name, while setParameter overwrites. For version 1,
 * executeRequest signs that list into an Authorization header through buildAuthorizationHeader and
 * buildSignatureBaseString; for version 2, requestAccessToken writes the list into a form body.
 * When a reply has a body, handleResponse clears the list, refills it with the reply's fields as
 * response entries and copies any token or token secret into the token fields, so later calls
 * start from those results.
 */
package DraraLix;

import java.security.MessageDigest;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OAuthClient {
    /**
     * Public and mutable. getAuthorizationUrl looks for a parameter with exactly this name; its
     * value becomes the name of the redirect argument, and the entry itself is removed before the
     * URL is built.
     */
    public static String callbackUrlKey = "CallbackUrlKey";
    private int attempt = 0;
    private boolean enableDebug;
    /**
     * Stays null when the client is built from an HttpConnection. In that case
     * setConnectionProperty, setLogFile, setVerbosity and setHideRequestFromLogFile do nothing,
     * and getConnection can only return the passed connection.
     */
    private AttributeSet connectionSettings;
    /**
     * Taken from the metadata store and handed to every connection that getConnection builds from
     * the settings.
     */
    private ApiCallLimiter apiCallLimiter;
    private String scope;
    private String callbackUrl;
    private String clientId;
    private String clientSecret;
    /**
     * Only read in version 2 param-auth or JWT bearer mode, where it adds client_id and
     * client_secret next to the credential parameter.
     */
    private boolean sendClientCredentials;
    /**
     * Name of the credential parameter sent in param-auth or JWT bearer mode. requestAccessToken
     * also passes it to prepareConnectionWithExtra so its value is masked in logs.
     */
    private String paramName;
    private boolean useRedirectUri;
    /**
     * Holds OAuthParameter entries of two kinds. Request entries (isRequestParameter true) are
     * built up before a call and sent. Response entries (false) are filled by handleResponse after
     * the list has been cleared.
     */
    private Vector parameters;
    /**
     * Codes are 0 HMAC-SHA1, 1 RSA-SHA1, 2 PLAINTEXT and 3 HMAC-SHA256, as mapped by
     * getSignatureMethod; any other value makes signing throw.
     */
    private int signatureMethod;
    private String token;
    private String tokenSecret;
    /**
     * Only 1 or 2. It picks both the request flow and the encoder used by encodeValue.
     */
    private int version;
    /**
     * Codes as set by setGrantType: 0 code, 1 password, 2 implicit, 3 client, 4 refresh, 5
     * web_server, 6 saml_1, 7 saml_2.
     */
    private int grantType;
    private boolean useJwtBearer;
    private boolean useParamAuth;
    private String credentialValue;
    private String codeVerifier;
    private String codeChallenge;
    private String codeChallengeMethod;
    /**
     * Set after every executeRequest and every polling attempt, including failed ones, from
     * whatever body could be read.
     */
    private String lastResponse;
    private String lastResponseHeaders;
    /**
     * Deadline used by fetchAccessTokenWithTimeout, counted from the start of polling.
     */
    private int timeoutSeconds;
    private int sequence;
    private boolean sendGrantType;
    private HttpConnection connection;
    private Logger2 logger;
    /**
     * Once set, buildAuthorizationHeader reuses this value instead of signing again. The RSA
     * signature therefore comes from the first base string until setRsaSignature(null) clears it.
     */
    private byte[] rsaSignature;
    private String rsaPrivateKey;
    private String privateKeyPassword;
    private String keyStorePassword;
    private String keyAlias;
    /**
     * When set, it becomes the request body in requestAccessToken. If contentType is
     * form-urlencoded, it also feeds the version 1 signature base string.
     */
    private String postBody;
    private String contentType;
    /**
     * The JSON and XML readers are kept across calls; handleResponse resets each one before
     * parsing.
     */
    private JsonCursor jsonReader;
    private XmlNodeReader xmlReader;

    /**
     * A null store leaves connectionSettings, logger and apiCallLimiter null, so this client can
     * only build connections if a connection is supplied some other way; reset() then clears the
     * credentials and the parameter list.
     */
    public OAuthClient(MetadataStore connectionSettings) throws ConnectorException {
        this.parameters = new Vector();
        this.signatureMethod = 0;
        this.version = 1;
        this.useJwtBearer = false;
        this.useParamAuth = false;
        this.codeChallengeMethod = "S256";
        this.timeoutSeconds = 120;
        this.sequence = 0;
        this.grantType = 0;
        this.sendGrantType = true;
        this.jsonReader = new JsonCursor();
        this.xmlReader = new XmlNodeReader();
        if (connectionSettings != null) {
            this.connectionSettings = connectionSettings.getAttributes();
            // Copies the store's properties into the attribute set that getConnection later builds
            // HttpConnections from.
            OAuthUtil.applyProperties(connectionSettings.getProperties(), this.connectionSettings, false);
            this.logger = (Logger2) connectionSettings.getObject("logger");
            this.apiCallLimiter = (ApiCallLimiter) connectionSettings.getObject("apicalllimiter");
        }
        this.reset();
    }

    /**
     * Every request goes through the given connection, and its logger is reused. No settings are
     * kept, so the settings-based setters have no effect.
     */
    public OAuthClient(HttpConnection connection) throws ConnectorException {
        this.parameters = new Vector();
        this.signatureMethod = 0;
        this.version = 1;
        this.useJwtBearer = false;
        this.useParamAuth = false;
        this.codeChallengeMethod = "S256";
        this.timeoutSeconds = 120;
        this.sequence = 0;
        this.grantType = 0;
        this.sendGrantType = true;
        this.jsonReader = new JsonCursor();
        this.xmlReader = new XmlNodeReader();
        this.connection = connection;
        this.reset();
        this.logger = connection.getLogger();
    }

    /**
     * Silently ignored when the client was built from a connection.
     */
    public void setConnectionProperty(String key, String value) throws ConnectorException {
        if (this.connectionSettings != null) {
            this.connectionSettings.set(key, value);
        }
    }

    public String getClientId() {
        return this.clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return this.clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public Vector getParameters() {
        return this.parameters;
    }

    public int getParameterCount() {
        return this.parameters.size();
    }

    /**
     * Indexes cover request and response entries together. After a call, the list holds only the
     * parsed reply fields.
     */
    public String getParameterName(int i) {
        return ((OAuthParameter)this.parameters.get(i)).getName();
    }

    public String getParameterValue(int i) {
        return ((OAuthParameter)this.parameters.get(i)).getValue();
    }

    public String getLastResponse() {
        return this.lastResponse;
    }

    public String getLastResponseHeaders() {
        return this.lastResponseHeaders;
    }

    /**
     * buildAuthorizationHeader calls this, so an unknown code fails there with an
     * unsupported-value error before anything is sent.
     */
    public String getSignatureMethod() throws ConnectorException {
        switch(this.signatureMethod) {
            case 0:
                return "HMAC-SHA1";
            case 1:
                return "RSA-SHA1";
            case 2:
                return "PLAINTEXT";
            case 3:
                return "HMAC-SHA256";
            default:
                throw OAuthExceptions.unsupportedValue("Unknown signature method.");
        }
    }

    public void setSignatureMethod(int signatureMethod) {
        this.signatureMethod = signatureMethod;
    }

    public byte[] getRsaSignature() {
        return this.rsaSignature;
    }

    public void setRsaSignature(byte[] rsaSignature) {
        this.rsaSignature = rsaSignature;
    }

    public String getRsaPrivateKey() {
        return this.rsaPrivateKey;
    }

    public void setRsaPrivateKey(String rsaPrivateKey) {
        this.rsaPrivateKey = rsaPrivateKey;
    }

    public String getPrivateKeyPassword() {
        return this.privateKeyPassword;
    }

    public void setPrivateKeyPassword(String privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
    }

    public String getKeyStorePassword() {
        return this.keyStorePassword;
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    public String getKeyAlias() {
        return this.keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenSecret() {
        return this.tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    /**
     * Any version other than 1 is reported as 2.0.
     */
    public String getVersion() {
        return this.version == 1 ? "1.0" : "2.0";
    }

    public void setVersion(String version) {
        // Only the first character matters: "1.0a" gives 1, while "2", "2.0" or "3" all give 2.
        this.version = version.startsWith("1") ? 1 : 2;
    }

    public void setUseJwtBearer(boolean value) {
        this.useJwtBearer = value;
    }

    public void setUseParamAuth(boolean value) {
        this.useParamAuth = value;
    }

    public void setCredentialValue(String value) {
        this.credentialValue = value;
    }

    public void setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
    }

    public void setCodeChallenge(String value) {
        this.codeChallenge = value;
    }

    public void setCodeChallengeMethod(String value) {
        this.codeChallengeMethod = value;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setGrantType(String grantType) {
        // Matching is case-insensitive. An unknown name leaves the previous grant type in place
        // rather than failing.
        grantType = grantType.toLowerCase();
        if (grantType.equals("code")) {
            this.grantType = 0;
        } else if (grantType.equals("implicit")) {
            this.grantType = 2;
        } else if (grantType.equals("password")) {
            this.grantType = 1;
        } else if (grantType.equals("client")) {
            this.grantType = 3;
        } else if (grantType.equals("refresh")) {
            this.grantType = 4;
        } else if (grantType.equals("web_server")) {
            this.grantType = 5;
        } else if (grantType.equals("saml_1")) {
            this.grantType = 6;
        } else if (grantType.equals("saml_2")) {
            this.grantType = 7;
        }

    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public boolean isSendGrantType() {
        return this.sendGrantType;
    }

    public void setSendGrantType(boolean sendGrantType) {
        this.sendGrantType = sendGrantType;
    }

    public void setLogFile(String logFile) {
        if (this.connectionSettings != null) {
            try {
                this.connectionSettings.set("logfile", logFile);
            } catch (Exception ignored) {
                ;
            }
        }

    }

    public void setVerbosity(String verbosity){
        if (this.connectionSettings != null) {
            try {
                this.connectionSettings.set("verbosity", verbosity);
            } catch (Exception ignored) {
                ;
            }
        }
    }

    public void setHideRequestFromLogFile(Boolean hiderequestfromlogfile){
        if (this.connectionSettings != null) {
            try {
                this.connectionSettings.set("hiderequestfromlogfile", hiderequestfromlogfile  ? "true" : "false");
            } catch (Exception ignored) {
                ;
            }
        }
    }
    public long currentTimeSeconds() {
        // Whole seconds since the Unix epoch, used as oauth_timestamp.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Also used by the RSA path, so the RSA signer signs the same text the HMAC paths hash.
     */
    public String getSignatureBaseString(String httpMethod, String url) throws ConnectorException {
        return this.buildSignatureBaseString(httpMethod, url);
    }

    /**
     * Clears credentials, the token pair and all parameters. Scope, postBody, contentType, the RSA
     * fields and the PKCE fields are left untouched.
     */
    private void reset() {
        this.callbackUrl = "";
        this.clientId = "";
        this.clientSecret = "";
        this.parameters.clear();
        this.signatureMethod = 0;
        this.token = "";
        this.tokenSecret = "";
        this.version = 1;
        this.grantType = 0;
        this.sequence = 0;
        this.attempt = 0;
    }

    private int findParameterIndex(String name, boolean userSent) {
        // Only the search name is lower-cased; each stored name is compared as it is. Only entries
        // whose request flag equals userSent count, and -1 means no match.
        name = name.toLowerCase();

        for(int i = 0; i < this.parameters.size(); ++i) {
            OAuthParameter param = (OAuthParameter)this.parameters.get(i);
            if (param.isRequestParameter() == userSent && param.getName().equals(name)) {
                return i;
            }
        }

        return -1;
    }

    private void addParameter(String name, String value) {
        // A name that already has a request entry keeps its first value, and empty or null values
        // are never added. For example, an empty token means no oauth_token is sent, and a value
        // set earlier with setParameter wins over the defaults added later.
        if (this.findParameterIndex(name, true) < 0 && !OAuthUtil.isNullOrEmpty(value)) {
            this.parameters.add(new OAuthParameter(name, value));
        }

    }

    /**
     * Bubble sort of "name=value" strings, first by name and then by value, using String.compareTo
     * (UTF-16 code unit order). For example, "b=1", "a=2", "a=1" becomes "a=1", "a=2", "b=1". An
     * element without '=' is rewritten in place with a trailing '='.
     */
    private void sortParameters(Vector params) {
        int last = params.size();

        for(int i = 0; i < last; ++i) {
            for(int j = last - 1; j > i; --j) {
                String val1 = (String)params.get(j - 1);
                String val2 = (String)params.get(j);
                String name1 = null;
                String name2 = null;
                String value1;
                String value2;
                int firstEquals = val1.indexOf('=');
                int secondEquals;
                if (firstEquals != -1) {
                    name1 = val1.substring(0, firstEquals);
                    value1 = val1.substring(firstEquals + 1);
                } else {
                    name1 = val1;
                    value1 = "";
                }

                secondEquals = val2.indexOf('=');
                if (secondEquals != -1) {
                    name2 = val2.substring(0, secondEquals);
                    value2 = val2.substring(secondEquals + 1);
                } else {
                    name2 = val2;
                    value2 = "";
                }

                // Pads bare names so that a valueless parameter is written as "name=".
                if (firstEquals == -1) {
                    params.setElementAt(val1 + "=", j - 1);
                }

                if (secondEquals == -1) {
                    params.setElementAt(val2 + "=", j);
                }

                boolean swap = false;
                // Values only decide the order between equal names, so a duplicated name keeps a
                // stable, value-sorted order.
                if (!name1.equals(name2)) {
                    if (name1.compareTo(name2) > 0) {
                        swap = true;
                    }
                } else if (value1.compareTo(value2) > 0) {
                    swap = true;
                }

                if (swap) {
                    params.setElementAt(val2, j - 1);
                    params.setElementAt(val1, j);
                }
            }
        }

    }

    private void splitParameters(String str, String delimiter, Vector target) {
        // Every piece is appended in order. A null result from the split adds nothing.
        String[] parts = OAuthUtil.split(str, delimiter);
        if (parts != null) {
            for(int idx = 0; idx < parts.length; ++idx) {
                target.add(parts[idx]);
            }
        }

    }

    private String buildSignatureBaseString(String httpMethod, String url) throws ConnectorException {
        StringBuffer sb = new StringBuffer();
        String pair;
        Vector pairs;

        // http method
        sb.append(httpMethod.toUpperCase());
        sb.append('&');

        // url
        int i = url.indexOf("://");
        if (i < 0) {
            url = "http://" + url;
            i = 4;
        }

        i += 3;
        String protocol = url.substring(0, i).toLowerCase();
        // Any scheme other than http or https, such as ftp, ends in the malformed-URL error below.
        if (protocol.equals("http://") ||  protocol.equals("https://")) {
            sb.append(encodeValue(protocol, version));
            String address = url.substring(i);
            // The host ends at the first '/'. If there is none, it ends at '?', and otherwise at
            // the end of the address.
            i = address.indexOf('/');
            if (i < 0) {
               i = address.indexOf('?');
            }

            if (i < 0) {
               i = address.length();
            }

            String host = address.substring(0, i).toLowerCase();
            if ( host.length() > 0) {
                String path = i < address.length() ? address.substring(i) : "";
                String query = "";
                i = host.indexOf(':');

                // default ports are left out of the base string
                if( i > 0 ){
                    // Only the scheme's default port is dropped: "example.com:80" under http
                    // becomes "example.com", while ":8080", or ":443" under http, is kept.
                    if( (protocol.equals("http://") && host.substring(i + 1).equals("80")) ||
                        (protocol.equals("https://") && host.substring(i + 1).equals("443")) ){
                        host = host.substring(0, i);
                    }
                }

                sb.append(encodeValue(host, version));
                if (path.length() > 0) {
                    i = path.indexOf('?');
                    if (i < 0) {
                        sb.append(encodeValue(path, version));
                    } else {
                        sb.append(encodeValue(path.substring(0, i), version));
                        query = path.substring(i + 1);
                    }
                }

                sb.append('&');
                pairs = new Vector();

                int idx;
                OAuthParameter parameter;
                for(idx = 0; idx < this.parameters.size(); ++idx) {
                    parameter = (OAuthParameter)this.parameters.get(idx);
                    // Only request entries enter the signature, and realm is always left out of
                    // it.
                    if (parameter.isRequestParameter() && !parameter.getName().equals("realm")) {
                        // List parameters are encoded here. Query and form-body pairs below are
                        // taken as they appear, already in their encoded form.
                        pairs.add(encodeValue(parameter.getName(), version) + "=" + encodeValue(parameter.getValue(), version));
                    }
                }

                // The body joins the signature only when the content type equals
                // application/x-www-form-urlencoded, ignoring case. A value with a charset suffix
                // does not match.
                if (!OAuthUtil.isNullOrEmpty(this.postBody) && !OAuthUtil.isNullOrEmpty(this.contentType) && this.contentType.toLowerCase().equals("application/x-www-form-urlencoded")) {
                    if (query.length() > 0) {
                        query = query + "&";
                    }

                    query = query + this.postBody;
                }

                if (query.length() > 0) {
                    Vector queryPairs = new Vector();
                    this.splitParameters(query, "&", queryPairs);
                    Vector keyAndValue = new Vector();

                    for(idx = 0; idx < queryPairs.size(); ++idx) {
                        keyAndValue.clear();
                        // A piece like "k" with no '=' becomes "k=". If a piece splits into more
                        // than two parts, only the first two are kept.
                        this.splitParameters((String)queryPairs.get(idx), "=", keyAndValue);
                        if (keyAndValue.size() >= 1) {
                            pairs.add(keyAndValue.get(0) + "=" + (keyAndValue.size() < 2 ? "" : keyAndValue.get(1)));
                        }
                    }
                }

                // With no pairs the base string ends in the bare '&' added above.
                if (pairs.size() > 0) {
                    StringBuffer params = new StringBuffer();
                    sortParameters(pairs);

                    for(i = 0; i < pairs.size(); ++i) {
                        pair = (String)pairs.get(i);
                        // A '+' in query or form data stands for a space, so it is turned into %20
                        // before the final encoding.
                        params.append(OAuthUtil.replaceAll(pair, "+", "%20"));
                        if (i != pairs.size() - 1) {
                           params.append('&');
                        }
                    }

                    // The joined string is encoded as a whole, so its '&' and '=' separators
                    // become %26 and %3D inside the base string.
                    sb.append(encodeValue(params.toString(), version));
                }

                return sb.toString();
            } else {
                throw OAuthExceptions.malformedUrl("Invalid URL.");
            }
        } else {
            throw OAuthExceptions.malformedUrl("Invalid URL.");
        }
    }

    /**
     * Adds the oauth_* protocol parameters, signs, then serializes all request entries. Type 0
     * gives an "OAuth name=\"v\"," header, type 1 gives name=v& pairs, and any other type gives
     * the quoted form without the prefix. Because addParameter never replaces an entry, the
     * timestamp, nonce and signature are only fresh if the list held none of them.
     */
    private String buildAuthorizationHeader(String httpMethod, String url, int type) throws ConnectorException {
        this.addParameter("oauth_token", this.token);
        this.addParameter("oauth_version", this.getVersion());
        this.addParameter("oauth_signature_method", this.getSignatureMethod());
        this.addParameter("oauth_consumer_key", this.getClientId());
        this.addParameter("oauth_timestamp", "" + this.currentTimeSeconds());
        this.addParameter("oauth_nonce", OAuthUtil.generateNonce());
        // A literal '+' is protected as %2B before URL-decoding so it is not turned into a space,
        // then the secret is escaped again for use in the key.
        String secret = this.getTokenSecret().replace("+", "%2B");
        secret = OAuthUtil.urlDecode(secret);
        secret = OAuthUtil.escape(secret, true);
        String key;
        // PLAINTEXT needs no base string: the signature is the key itself, for example "cs&ts" for
        // client secret cs and token secret ts.
        if (this.signatureMethod == 2) {
            key = this.getClientSecret() + "&" + secret;
            this.addParameter("oauth_signature", key);
        } else {
            String signatureBaseString = this.buildSignatureBaseString(httpMethod, url);
            byte[] base = OAuthUtil.toUtf8Bytes(signatureBaseString);
            byte[] signature;
            if (this.signatureMethod == 0) {
                // The HMAC key is the raw client secret, '&', and the escaped token secret. An
                // empty token secret still leaves the trailing '&', as in "cs&".
                key = this.getClientSecret() + "&" + secret;
                signature = OAuthUtil.toUtf8Bytes(key);

                try {
                    // The HMAC is computed by HmacUtil over a SHA-1 digest. Any failure here,
                    // including a missing algorithm, is wrapped with the cryptography detail
                    // message.
                    signature = HmacUtil.prepareKey(MessageDigest.getInstance("SHA1"), signature);
                    signature = HmacUtil.compute(MessageDigest.getInstance("SHA1"), signature, base);
                    key = OAuthUtil.toBase64(signature);
                    this.addParameter("oauth_signature", key);
                } catch (Exception cryptoException) {
                    throw ExceptionUtil.wrapWithDetails(cryptoException, OAuthExceptions.details("Cryptographic packages not available, unable to compute HMAC.").build());
                }
            } else if (this.signatureMethod == 3) {
                key = this.getClientSecret() + "&" + secret;
                signature = OAuthUtil.toUtf8Bytes(key);

                try {
                    // Same as the SHA-1 branch but over SHA-256, for signature code 3.
                    signature = HmacUtil.prepareKey(MessageDigest.getInstance("SHA-256"), signature);
                    signature = HmacUtil.compute(MessageDigest.getInstance("SHA-256"), signature, base);
                    key = OAuthUtil.toBase64(signature);
                    this.addParameter("oauth_signature", key);
                } catch (Exception cryptoException) {
                    throw ExceptionUtil.wrapWithDetails(cryptoException, OAuthExceptions.details("Cryptographic packages not available, unable to compute HMAC.").build());
                }
            } else if (this.signatureMethod == 1) {
                if (this.getRsaSignature() == null) {
                    RsaSigner signer = new RsaSigner();
                    signer.setInputData(this.getSignatureBaseString(httpMethod, url));
                    signer.setEncoding(0);
                    signer.reset();
                    signer.setPrivateKey(this.getRsaPrivateKey());
                    signer.setKeyPassword(this.getPrivateKeyPassword());
                    signer.setKeyStorePassword(this.getKeyStorePassword());
                    // With no alias configured, "*" is passed as the key alias.
                    signer.setKeyAlias(OAuthUtil.defaultIfEmpty(this.getKeyAlias(), "*"));
                    signer.sign();
                    this.setRsaSignature(signer.getSignature());
                }

                try {
                    key = OAuthUtil.toBase64(this.getRsaSignature());
                    this.addParameter("oauth_signature", key);
                } catch (Exception signException) {
                    throw ExceptionUtil.wrapWithDetails(signException, OAuthExceptions.details("Unable to set the oauth signature.").build());
                }
            }

        }

        StringBuffer q = new StringBuffer();
        String sep1 = "=\"";
        String sep2 = "\",";
        if (type == 0) {
            q.append("OAuth ");
        } else if (type == 1) {
            sep1 = "=";
            sep2 = "&";
        }

        for(int i = 0; i < this.parameters.size(); ++i) {
            OAuthParameter param = (OAuthParameter)this.parameters.get(i);
            if (param.isRequestParameter()) {
                q.append(param.getName());
                q.append(sep1);
                // Values are encoded but names are written as stored.
                q.append(encodeValue(param.getValue(), this.version));
                q.append(sep2);
            }
        }

        // Drops the final separator, a trailing comma or '&'. oauth_version and
        // oauth_signature_method are always added above, so at least one entry has been written.
        return q.substring(0, q.length() - 1);
    }

    private void executeRequest(String url, HttpConnection connection, HttpRequest requestObject) throws ConnectorException {
        ConnectorException requestException = null;
        String response = null;
        HttpRequestRunner request = new HttpRequestRunner();

        try {
            // Only version 1 gets the signed header, always signed as POST to the given URL. A
            // signing failure is caught below like a request failure.
            if (this.version == 1) {
                connection.setAuthorization(this.buildAuthorizationHeader("POST", url, 0));
            }

            connection.setUrl(url);
            response = request.execute(requestObject, "POST");
        } catch (ConnectorException ex) {
            requestException = ex;
        } finally {
            // try to get whatever was sent back
            if (response == null) {
                // A failed request may still have produced a body; it is fetched so that error
                // fields can be parsed from it.
                response = request.getResponse();
            }

            this.lastResponse = response;
        }

        Vector cookies = connection.getCookies();
        // Error fields are only collected when the connection holds no cookies.
        this.handleResponse(requestException, requestObject, response, cookies == null || cookies.size() == 0);
    }

    private void handleResponse(ConnectorException requestException, HttpRequest request, String responseOutput, boolean parseErrorFields) throws ConnectorException {
        Vector names;
        Vector values;
        int i;
        // With no body to parse, the original request failure is rethrown unchanged.
        if (requestException != null && OAuthUtil.isNullOrEmpty(responseOutput)) {
            throw requestException;
        } else {
            try {
                // The request entries are dropped here, so every later call must add its
                // parameters again.
                this.parameters.clear();
                // A null body from a successful request makes trim throw, and that error is
                // wrapped and rethrown below.
                responseOutput = responseOutput.trim();
                // The format is chosen by the first character: '{' means JSON, '<' means XML, and
                // anything else is parsed as a query string such as
                // "oauth_token=a&oauth_token_secret=b".
                if (responseOutput.startsWith("{")) {
                    this.jsonReader.reset();
                    this.jsonReader.setLenient(true);
                    this.jsonReader.config("StringProcessingOptions=3");
                    this.jsonReader.parse(responseOutput);
                    this.jsonReader.setPath("/");

                    String elementName;
                    String elementValue;
                    // Only top-level members are read. Members whose type is NULL are skipped, and
                    // the path is set back to "/" after each one so the next child index is taken
                    // from the root.
                    for(i = 0; i < this.jsonReader.getChildCount(); ++i) {
                        this.jsonReader.setPath(this.jsonReader.getPath() + "/" + this.jsonReader.getChildName(i));
                        if (!OAuthUtil.equalsIgnoreCase(this.jsonReader.getValueType(), "NULL")) {
                            elementName = this.jsonReader.getName();
                            elementValue = this.jsonReader.getValue();
                            this.parameters.add(new OAuthParameter(elementName, elementValue, false));
                        }

                        this.jsonReader.setPath("/");
                    }
                } else if (responseOutput.startsWith("<")) {
                    this.xmlReader.reset();
                    this.xmlReader.setLenient(true);
                    this.xmlReader.config("StringProcessingOptions=1");
                    this.xmlReader.parse(responseOutput);
                    this.xmlReader.setXPath("/");

                    String elementName;
                    String elementValue;
                    // Reads the child names and values under the node at "/" as response entries.
                    for(i = 0; i < this.xmlReader.getChildCount(); ++i) {
                        elementName = this.xmlReader.getChildName(i);
                        elementValue = this.xmlReader.getChildValue(i);
                        this.parameters.add(new OAuthParameter(elementName, elementValue, false));
                    }
                } else {
                    names = new Vector();
                    values = new Vector();
                    OAuthUtil.parseQueryString(responseOutput, names, values, 3);

                    for(i = 0; i < names.size(); ++i) {
                        this.parameters.add(new OAuthParameter((String)names.get(i), (String)values.get(i), false));
                    }
                }

                // Names are compared lower-cased; if several match, the last one wins. For
                // example, {"access_token":"abc","token_type":"bearer"} sets token to "abc", and
                // both fields stay in the list as response entries.
                for(i = 0; i < this.parameters.size(); ++i) {
                    OAuthParameter param = (OAuthParameter)this.parameters.get(i);
                    if (!param.isRequestParameter()) {
                        String name = param.getName().toLowerCase();
                        if (!name.equals("oauth_token") && !name.equals("access_token") && !name.equals("token")) {
                            if (name.equals("oauth_token_secret")) {
                                this.setTokenSecret(param.getValue());
                            }
                        } else {
                            this.setToken(param.getValue());
                        }
                    }
                }
            } catch (Exception parseException) {
                // A parse error is only reported when the request itself succeeded. Otherwise it
                // is dropped so that the request failure below is what surfaces.
                if (requestException == null) {
                    throw ExceptionUtil.wrap(parseException);
                }
            }

            if (requestException != null) {
                String errorValue = "";
                String descriptionValue = "";
                String errorUriValue = "";
                if (parseErrorFields) {
                    for(i = 0; i < this.parameters.size(); ++i) {
                        OAuthParameter param = (OAuthParameter)this.parameters.get(i);
                        if (!param.isRequestParameter()) {
                            String name = param.getName().toLowerCase();
                            String value = param.getValue();
                            if (!OAuthUtil.isNullOrEmpty(value)) {
                                // Tests run in this order, so "error_description" counts as a
                                // description and "error_uri" as a URI, not as an error. For
                                // example, {"error":"invalid_grant","error_description":"expired"}
                                // yields error "invalid_grant" and description "expired". Repeated
                                // matches are joined with spaces.
                                if (name.contains("description") || name.contains("message")) {
                                    descriptionValue = descriptionValue + (descriptionValue.length() == 0 ? "" : " ") + value;
                                } else if (name.contains("uri") || name.contains("url")) {
                                    errorUriValue = errorUriValue + (errorUriValue.length() == 0 ? "" : " ") + value;
                                } else if (name.contains("error") || name.contains("code")) {
                                    errorValue = errorValue + (errorValue.length() == 0 ? "" : " ") + value;
                                }
                            }
                        }
                    }
                }

                // Reached for every failed request whose body was non-empty, with the collected
                // fields possibly left empty.
                OAuthErrorHandler.handleError(requestException, request, errorValue, descriptionValue, errorUriValue);
            }

        }
    }

    /**
     * Unlike addParameter, this overwrites an existing request entry and accepts empty values. A
     * value set here before a request is therefore the one that gets sent, since later
     * addParameter calls skip that name.
     */
    public void setParameter(String name, String value) {
        int i = this.findParameterIndex(name, true);
        if (i >= 0) {
            ((OAuthParameter)this.parameters.get(i)).setValue(value);
        } else {
            this.parameters.add(new OAuthParameter(name, value));
        }

    }

    public static String sha256Hex(String value) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            // Each byte is masked with 255 to get its unsigned value, and single digits are
            // zero-padded: byte 0x0a gives "0a". The result is always 64 lowercase hex characters,
            // or "" if hashing fails.
            byte[] digest = sha256.digest(value.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();

            for(int i = 0; i < digest.length; ++i) {
                String s = Integer.toHexString(255 & digest[i]);
                if (s.length() == 1) {
                    sb.append('0');
                }

                sb.append(s);
            }

            return sb.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    public void requestAccessToken(String url, String authorizationToken, String refreshToken, boolean computeSha256, boolean includeClientSecret, boolean overrideConnectionSettings, Hashtable headers, Hashtable params, Hashtable bodyParameter) throws ConnectorException {
        HttpConnection connection = this.getConnection(this.connectionSettings, this.connection);
        // The configured credential parameter name is masked alongside the standard secret fields.
        this.prepareConnectionWithExtra(connection, this.paramName);
        HttpRequest request = new HttpRequest(connection);
        try {
            if (includeClientSecret) {
                // The client credentials go in a Basic header built from "clientId:clientSecret".
                // In that case the body credentials below are skipped.
                connection.setAuthorization("Basic " + OAuthUtil.base64Encode(this.clientId + ":" + this.clientSecret));
            }

            request.setSigner(new OAuthSigner());
            // For version 2 this body is replaced below by the form built from the parameters. For
            // version 1 it is what gets sent, and if it is form-urlencoded it is also signed.
            if (!OAuthUtil.isNullOrEmpty(this.postBody)) {
                request.setBody(this.postBody);
                connection.setContentType(this.contentType);
            }

            if (headers != null) {
                Enumeration e = headers.keys();

                while(e.hasMoreElements()) {
                    String key = e.nextElement().toString();
                    Object value = headers.get(key);
                    // Header values are sent as their toString form; keys come in the table's
                    // enumeration order.
                    connection.addHeader(key, value.toString());
                }
            }

            if (OAuthUtil.isNullOrEmpty(url)) {
                throw OAuthExceptions.missingArgument("No access token URL specified.");
            } else {
                if (this.version == 1) {
                    // The verifier is only added when one is given. The signature itself is built
                    // later in executeRequest.
                    if (!OAuthUtil.isNullOrEmpty(authorizationToken)) {
                        this.addParameter("oauth_verifier", authorizationToken);
                    }

                    if (OAuthUtil.isNullOrEmpty(this.clientId)) {
                        throw OAuthExceptions.missingProperty("No client Id specified in ClientId property.");
                    }

                    if (OAuthUtil.isNullOrEmpty(this.clientSecret)) {
                        throw OAuthExceptions.missingProperty("No client secret specified in ClientSecret property.");
                    }
                } else if (this.version == 2) {
                    StringBuffer body = new StringBuffer();
                    // The credential parameter is skipped by addParameter when credentialValue is
                    // empty.
                    if (this.useParamAuth || this.useJwtBearer) {
                        this.addParameter(this.paramName, this.credentialValue);
                        if( this.sendClientCredentials ){
                            this.addParameter("client_id", this.clientId);
                            this.addParameter("client_secret", this.clientSecret);
                        }
                    }

                    // JWT bearer mode skips all grant-type checks and grant-specific fields below,
                    // sending only what was added so far plus grant_type.
                    if (this.useJwtBearer) {
                        this.addParameter("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
                    } else {
                        if (this.grantType == 2) {
                            throw OAuthExceptions.unsupportedValue("Invalid authorization grant type.");
                        }

                        if (this.grantType == 0 && OAuthUtil.isNullOrEmpty(authorizationToken)) {
                            throw OAuthExceptions.missingArgument("No AuthorizationCode specified.");
                        }

                        // Body credentials are only added when they were not sent in the Basic
                        // header and overrideConnectionSettings is set. With computeSha256, a hash
                        // of "secret|code" replaces client_secret; for refresh, the hash is added
                        // further down using the refresh token instead.
                        if (!includeClientSecret && overrideConnectionSettings) {
                            this.addParameter("client_id", this.clientId);
                            if (computeSha256) {
                                if (this.grantType != 4) {
                                    this.addParameter("hash", sha256Hex(this.clientSecret + "|" + authorizationToken));
                                }
                            } else if (!this.useParamAuth) {
                                this.addParameter("client_secret", this.clientSecret);
                            }
                        }

                        // Grants other than refresh and SAML send the authorization token as code.
                        // For password or client grants this only happens when a token was passed,
                        // because addParameter skips empty values. Without a callback URL the
                        // out-of-band redirect value is used.
                        if (this.grantType != 4 && (this.grantType != 6) && (this.grantType != 7)) {
                            this.addParameter("code", authorizationToken);
                            if (this.useRedirectUri) {
                                if (OAuthUtil.isNullOrEmpty(this.callbackUrl)) {
                                    this.addParameter("redirect_uri", "urn:ietf:wg:oauth:2.0:oob");
                                } else {
                                    this.addParameter("redirect_uri", this.callbackUrl);
                                }
                            }

                            if (!OAuthUtil.isNullOrEmpty(this.codeVerifier)) {
                                this.addParameter("code_verifier", this.codeVerifier);
                            }
                        } else if (this.grantType == 4) {
                            // The refresh grant fails before any request is sent when no refresh
                            // token is given.
                            if (OAuthUtil.isNullOrEmpty(refreshToken)) {
                                throw OAuthExceptions.missingArgument("RefreshToken is required to refresh the access token.");
                            }

                            this.addParameter("refresh_token", refreshToken);
                            if (computeSha256) {
                                this.addParameter("hash", sha256Hex(this.clientSecret + "|" + refreshToken));
                            }
                        }

                        if (this.isSendGrantType()) {
                            // The web_server grant sends "type" instead of grant_type. The SAML
                            // grants take the assertion from authorizationToken, or else from the
                            // "verifier" setting. The implicit grant never reaches this switch
                            // because it was rejected above.
                            switch(this.grantType) {
                                case 0:
                                    this.addParameter("grant_type", "authorization_code");
                                    break;
                                case 1:
                                    this.addParameter("grant_type", "password");
                                    break;
                                case 2:
                                default:
                                    break;
                                case 3:
                                    this.addParameter("grant_type", "client_credentials");
                                    break;
                                case 4:
                                    this.addParameter("grant_type", "refresh_token");
                                    break;
                                case 5:
                                    this.addParameter("type", "web_server");
                                    break;
                                case 6:
                                    this.addParameter("grant_type", "urn:ietf:params:oauth:grant-type:saml1_1-bearer");
                                    this.addParameter("assertion", OAuthUtil.defaultIfEmpty(authorizationToken, this.connectionSettings != null ? this.connectionSettings.getValue("verifier") : ""));
                                    break;
                                case 7:
                                    this.addParameter("grant_type", "urn:ietf:params:oauth:grant-type:saml2-bearer");
                                    this.addParameter("assertion", OAuthUtil.defaultIfEmpty(authorizationToken, this.connectionSettings != null ? this.connectionSettings.getValue("verifier") : ""));
                            }
                        }
                    }

                    Vector encodedParams = new Vector();

                    // Request entries are written in list order with encoded names. When
                    // bodyParameter has the encoded name, its value is inserted as given,
                    // unencoded, and that key is recorded so it is not written twice.
                    for(int i = 0; i < this.parameters.size(); ++i) {
                        OAuthParameter param = (OAuthParameter)this.parameters.get(i);
                        if (param.isRequestParameter()) {
                            String s = this.encodeValue(param.getName(), this.version);
                            body.append(s);
                            body.append('=');
                            String value;
                            // values given in bodyParameter replace the parameter's own value
                            if (bodyParameter.containsKey(s)) {
                                value = (String)bodyParameter.get(s);
                                encodedParams.add(s);
                            } else {
                                value = this.encodeValue(param.getValue(), this.version);
                            }

                            body.append(value);
                            body.append('&');
                        }
                    }

                    // Remaining bodyParameter keys are appended raw, after the list entries and in
                    // table order. For example, list grant_type=refresh_token, refresh_token=r1
                    // with bodyParameter {refresh_token: X, extra: y} gives
                    // "grant_type=refresh_token&refresh_token=X&extra=y". bodyParameter must not
                    // be null on this path.
                    Enumeration keys = bodyParameter.keys();
                    while(keys.hasMoreElements()) {
                        String key = (String)keys.nextElement();
                        if (!encodedParams.contains(key)) {
                            body.append(key);
                            body.append('=');
                            body.append(bodyParameter.get(key));
                            body.append('&');
                        }
                    }

                    if (body.length() > 0) {
                        // Cuts the trailing '&'; with no fields at all an empty body is sent.
                        request.setBody(body.substring(0, body.length() - 1));
                    }else{
                       request.setBody("");
                    }

                    connection.setContentType("application/x-www-form-urlencoded");
                }

                this.executeRequest(url, connection, request);
            }
        } finally {
            // remove the authorization header for the next request
            this.lastResponseHeaders = request.getResponseHeaders();

            // Only the client credentials grant clears the header. For other grants the Basic
            // header set above stays on the connection.
            if (this.grantType == 3) {
                connection.setAuthorization("");
            }

            request.close();
        }
    }

    public void fetchAccessTokenWithTimeout(String accessTokenUrl) throws ConnectorException {
        if (OAuthUtil.isNullOrEmpty(accessTokenUrl)) {
            throw OAuthExceptions.missingArgument("No access token URL specified.");
        }

        HttpConnection connection = this.getConnection(this.connectionSettings, this.connection);
        // No Basic header or signature is set here; each attempt reuses the same request object,
        // which is closed after every try.
        this.prepareConnection(connection);
        connection.setUrl(accessTokenUrl);
        HttpRequest request = new HttpRequest(connection);

        Date startTime = OAuthUtil.now();
        Date timeoutTime = OAuthUtil.addSeconds(startTime, this.timeoutSeconds);
        int retries = 0;
        boolean timedout = false;

        // poll until a token arrives or the timeout passes
        while (true) {
            ConnectorException requestException = null;
            TokenRequester requester = new TokenRequester();

            try {
                // A failed attempt keeps its body so handleResponse can read error fields or a
                // token from it.
                this.lastResponse = requester.send(request);
            } catch (ConnectorException ex) {
                requestException = ex;
                // the body of this attempt, not the response of an earlier call
                this.lastResponse = request.getResponseBody();
            } finally {
                request.close();
            }

            // The deadline is checked after the attempt. A token that arrives in an attempt ending
            // past the deadline still ends in the timeout error below.
            timedout = OAuthUtil.compareDates(OAuthUtil.now(), timeoutTime) == 1;
            Vector cookies = connection.getCookies();
            // A failed attempt with an empty body rethrows here and ends polling. A failure with a
            // body is passed on to the error handler.
            this.handleResponse(requestException, request, this.lastResponse, cookies == null || cookies.size() == 0);
            // The token field is checked, and handleResponse only sets it from a returned token
            // field. With a 120 second timeout and 500 ms pauses, about 240 attempts are made at
            // most, fewer if requests are slow.
            if (!OAuthUtil.isNullOrEmpty(this.token) || timedout) {
                if (timedout) {
                    throw ExceptionUtil.create(OAuthExceptions.details("Timeout. Please try again.").withCode(327681).build());
                }
                break;
            } else {
                try {
                    Thread.sleep(500L);
                } catch (Exception interrupted) {
                    // An interrupted pause is logged and polling goes on.
                    LogUtil.log(interrupted);
                }
            }
        }
    }

    public void fetchRequestToken(String requestTokenUrl) throws ConnectorException {
        if (OAuthUtil.isNullOrEmpty(this.clientId)) {
            throw OAuthExceptions.missingProperty("No client Id specified in ClientId property.");
        } else if (OAuthUtil.isNullOrEmpty(this.clientSecret)) {
            throw OAuthExceptions.missingProperty("No client secret specified in ClientSecret property.");
        } else if (OAuthUtil.isNullOrEmpty(requestTokenUrl)) {
            throw OAuthExceptions.missingArgument("No request token URL specified.");
        } else {
            // insert the callback url into the signature base string
            if (OAuthUtil.isNullOrEmpty(this.callbackUrl)) {
                this.addParameter("oauth_callback", "oob");
            } else {
                this.addParameter("oauth_callback", this.callbackUrl);
            }

            // get the request token
            HttpConnection connection = this.getConnection(this.connectionSettings, this.connection);
            connection.setLogger(this.logger);
            this.prepareConnection(connection);
            HttpRequest request = new HttpRequest(connection);
            request.setSigner(new OAuthSigner());

            try {
                // The request is signed into the header only when the version is 1.
                this.executeRequest(requestTokenUrl, connection, request);
            } finally {
                this.lastResponseHeaders = request.getResponseHeaders();
                request.close();
            }
        }
    }

    public String getAuthorizationUrl(AuthorizationRequest authorizationRequest, String authorizationUrl, Hashtable params) throws ConnectorException {
        if (OAuthUtil.isNullOrEmpty(authorizationUrl)) {
            throw OAuthExceptions.missingArgument("No authorization URL specified.");
        } else {
            StringBuffer url = new StringBuffer();
            url.append(authorizationUrl);
            if (authorizationUrl.indexOf('?') < 0) {
                url.append('?');
            } else {
                url.append('&');
            }

            // When params is given, only its entries are used. Values are encoded but keys are
            // not, and "fromresponse" under token or oauth_token is replaced by the current token.
            // params must not be null.
            if (params.size() > 0) {
                Enumeration e = params.keys();

                while(e.hasMoreElements()) {
                    Object key = e.nextElement();
                    String value = (String)params.get(key);
                    if ((key.equals("token") || key.equals("oauth_token")) && value.equals("fromresponse")) {
                        value = this.token;
                    }

                    url.append(key + "=");
                    url.append(encodeValue(value, this.version));
                    url.append('&');
                }
            } else if (this.version == 1) {
                // A version 1 URL carries only the token, for example
                // ".../authorize?oauth_token=abc", and fails if no token is set.
                if (OAuthUtil.isNullOrEmpty(this.token)) {
                    throw OAuthExceptions.missingArgument("No token specified in Token property.");
                }

                url.append("oauth_token=");
                url.append(encodeValue(this.token, this.version));
            } else if (this.version == 2) {
                if (OAuthUtil.isNullOrEmpty(this.clientId)) {
                    throw OAuthExceptions.missingProperty("No client Id specified in ClientId property.");
                }

                // Only the code, implicit and web_server grants are allowed. Code asks for
                // response_type=code, while implicit and web_server both ask for token.
                if (this.grantType != 0 && this.grantType != 2 && this.grantType != 5) {
                    throw OAuthExceptions.unsupportedValue("Invalid authorization grant type.");
                }

                this.addParameter("client_id", this.clientId);
                this.addParameter("response_type", this.grantType == 0 ? "code" : "token");
                if (this.useRedirectUri) {
                    String argname = "redirect_uri";

                    // a parameter named by callbackUrlKey overrides the redirect argument name
                    for(int i = 0; i < this.parameters.size(); ++i) {
                        OAuthParameter param = (OAuthParameter)this.parameters.get(i);
                        // Matching is exact, so setParameter("CallbackUrlKey", "redirect_url")
                        // makes the callback go out as redirect_url=... instead of redirect_uri.
                        if (param.getName().equals(callbackUrlKey)) {
                            argname = param.getValue();
                            this.parameters.remove(param);
                            break;
                        }
                    }

                    if (OAuthUtil.isNullOrEmpty(this.callbackUrl)) {
                        this.addParameter(argname, "urn:ietf:wg:oauth:2.0:oob");
                    } else {
                        this.addParameter(argname, this.callbackUrl);
                    }
                }

                // PKCE fields are added only when a challenge is set; the method defaults to S256.
                if (!OAuthUtil.isNullOrEmpty(this.codeChallenge)) {
                    this.addParameter("code_challenge", this.codeChallenge);
                    this.addParameter("code_challenge_method", this.codeChallengeMethod);
                }

                // Every request entry goes into the URL, including any added before this call.
                // Entries stay in the list afterwards because no request clears them here.
                for(int i = 0; i < this.parameters.size(); ++i) {
                    OAuthParameter param = (OAuthParameter)this.parameters.get(i);
                    if (param.isRequestParameter()) {
                        url.append(this.encodeValue(param.getName(), this.version));
                        url.append('=');
                        url.append(this.encodeValue(param.getValue(), this.version));
                        url.append('&');
                    }
                }
            }

            // Removes the trailing '&'. If nothing was appended, the '?' added above stays at the
            // end.
            if (url.toString().endsWith("&")) {
               url.setLength(url.length() - 1);
            }

            return url.toString();
        }
    }

    /**
     * Sends a password grant with a form body built by hand. Token fields, client credentials and
     * the password are masked in logs. The params argument must not be null, and the scope
     * argument is merged into it, changing the caller's table.
     */
    public void authenticateWithPassword(String accessTokenUrl, String username, String password, String scope, Hashtable params, boolean clientSecretsInBasicAuthHeader) throws ConnectorException {
      // Clears stored user and password settings before a connection is built from those settings.
      if (this.connectionSettings != null) {
         this.connectionSettings.set("password", null);
         this.connectionSettings.set("user", null);
      }

      HttpConnection connection = this.getConnection(this.connectionSettings, this.connection);
      connection.setLogger(this.logger);
      connection.getMaskedRequestParams().add("client_id");
      connection.getMaskedRequestParams().add("client_secret");
      connection.getMaskedRequestParams().add("password");
      connection.setMaskRequestParams(true);
      if (!connection.getMaskedResponseFields().contains("access_token")) {
         connection.getMaskedResponseFields().add("access_token");
      }

      if (!connection.getMaskedResponseFields().contains("id_token")) {
         connection.getMaskedResponseFields().add("id_token");
      }

      if (!connection.getMaskedResponseFields().contains("refresh_token")) {
         connection.getMaskedResponseFields().add("refresh_token");
      }

      connection.setMaskResponseFields(true);
      HttpRequest request = new HttpRequest(connection);
      StringBuilder sb = new StringBuilder();
      // The scope argument is only used when params has no non-empty scope, so a scope already in
      // params wins.
      boolean emptyScope = !params.containsKey("scope") || OAuthUtil.isNullOrEmpty((String)params.get("scope"));
      if(!OAuthUtil.isNullOrEmpty(scope) && emptyScope){
        params.put("scope", scope);
      }

      // The body is built by hand and does not use the parameter list; only the values are
      // URL-encoded.
      sb.append("grant_type=password&username=" + OAuthUtil.urlEncode(username) + "&password=" + OAuthUtil.urlEncode(password));
      if (clientSecretsInBasicAuthHeader) {
         connection.setAuthorization("Basic " + OAuthUtil.base64Encode(this.clientId + ":" + this.clientSecret));
      } else {
         if (!OAuthUtil.isNullOrEmpty(this.clientId)) {
            sb.append("&client_id=").append(OAuthUtil.urlEncode(this.clientId));
         }

         if (!OAuthUtil.isNullOrEmpty(this.clientSecret)) {
            sb.append("&client_secret=").append(OAuthUtil.urlEncode(this.clientSecret));
         }
      }

      Enumeration e = params.keys();

      while(e.hasMoreElements()) {
         String key = (String)e.nextElement();
         // Keys go out unencoded, in the table's enumeration order.
         sb.append("&" + key + "=" + OAuthUtil.urlEncode((String)params.get(key)));
      }

      request.setBody(sb.toString());
      connection.setContentType("application/x-www-form-urlencoded");

      try {
         this.executeRequest(accessTokenUrl, connection, request);
      } finally {
         this.lastResponseHeaders = request.getResponseHeaders();
         request.close();
      }
   }

    public void prepareConnection(HttpConnection connection) {
        this.prepareConnectionWithExtra(connection, null);
    }

    /**
     * Request masks are added on every call, while response masks are only added when absent. A
     * null parameter name adds no extra mask.
     */
    public void prepareConnectionWithExtra(HttpConnection connection, String oauthParameterName) {
      connection.getMaskedRequestParams().add("client_secret");
      connection.getMaskedRequestParams().add("refresh_token");
      connection.getMaskedRequestParams().add("code");
      connection.getMaskedRequestParams().add("assertion");
      connection.getMaskedRequestParams().add("password");
      connection.setMaskRequestParams(true);
      connection.setLogger(this.logger);
      if (oauthParameterName != null) {
        connection.getMaskedRequestParams().add(oauthParameterName);
      }

      if (!connection.getMaskedResponseFields().contains("access_token")) {
        connection.getMaskedResponseFields().add("access_token");
      }

      if (!connection.getMaskedResponseFields().contains("token")) {
         connection.getMaskedResponseFields().add("token");
      }

      if (!connection.getMaskedResponseFields().contains("id_token")) {
        connection.getMaskedResponseFields().add("id_token");
      }

      if (!connection.getMaskedResponseFields().contains("refresh_token")) {
        connection.getMaskedResponseFields().add("refresh_token");
      }

      if (!connection.getMaskedResponseFields().contains("oauth_token")) {
         connection.getMaskedResponseFields().add("oauth_token");
      }

      if (!connection.getMaskedResponseFields().contains("oauth_token_secret")) {
         connection.getMaskedResponseFields().add("oauth_token_secret");
      }

      connection.setMaskResponseFields(true);
   }

    public void setPostBody(String requestBody) throws ConnectorException{
        this.postBody = requestBody;
    }

    public void setContentType(String requestBodyContentType){
        this.contentType = requestBodyContentType;
    }

    public void setSendClientCredentials(boolean send) {
        this.sendClientCredentials = send;
    }

    public void setParamName(String param){
       this.paramName = param;
    }

    public void setUseRedirectUri(boolean use) {
        this.useRedirectUri = use;
    }

    public void setDebug(boolean value) {
        this.enableDebug = value;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * A passed connection always wins. Without one and without settings, null is returned.
     */
    private HttpConnection getConnection(AttributeSet connectionSettings, HttpConnection connection) throws ConnectorException {
        if (connection != null) {
            return connection;
        } else if (connectionSettings == null) {
            return null;
        } else {
            if (connectionSettings.valueLength("connectionpoolkey") <= 0) {
                // A default pool key is written into the shared settings when none is set, so it
                // persists for later connections.
                connectionSettings.set("connectionpoolkey", "OAuthOputils");
            }

            // Here connection is always null, so the new connection gets the limiter taken from
            // the metadata store.
            ApiCallLimiter limiter = connection == null ? null : connection.getApiCallLimiter();
            return new HttpConnection(connectionSettings, this.logger, limiter == null ? this.apiCallLimiter : limiter);
        }
    }

    /**
     * Version 1 uses the OAuth percent-encoder and version 2 the URL encoder, for names and values
     * alike.
     */
    private static String encodeValue(String value, int version) throws ConnectorException {
        if (version == 1) {
            return OAuthUtil.oauthEncode(value);
        } else {
            return OAuthUtil.urlEncode(value);
        }
    }
}
