package DraraLix;

import java.util.Hashtable;
import java.util.Map;

/**
 * One OAuth authorization of the connector, run through OAuthClient: the client, its endpoints,
 * the grant as OAuthClient names it ("code", "refresh", "client", "password"), and the parameters.
 * Before the flow the parameters are the ones to send (such as scope); after requestToken they
 * also hold the fields of the token response (refresh_token, expires_in, ...).
 * getAuthorizationUrlToOpen gives the URL the user opens to grant access (code grant), under the
 * scheme and host of the connection's URL setting like every request URL.
 */
public class AuthorizationRequest {
    /**
     * A Hashtable takes no null keys or values, so every value put here must be non-null.
     */
    private final Hashtable<String, Object> parameters = new Hashtable<>();
    private String version = "2.0";
    private String clientId = "";
    private String clientSecret = "";
    private String tokenUrl = "";
    private String authorizationUrl = "";
    private HttpConnection connection;
    private String grantType = "code";
    private String refreshToken = "";
    private String callbackUrl = "";
    private String verifier = "";
    private String clientAuthentication = "";
    private boolean interactive = true;
    private String accessToken = "";

    public void setVersion(String version) {
        this.version = version;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public String getAccessTokenUrl() {
        return tokenUrl;
    }

    public void setAuthorizationUrl(String authorizationUrl) {
        this.authorizationUrl = authorizationUrl;
    }

    public void setConnection(HttpConnection connection) {
        this.connection = connection;
    }

    public Hashtable<String, Object> getParameters() {
        return parameters;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    /** The authorization code the user got back. */
    public void setVerifier(String verifier) {
        this.verifier = verifier;
    }

    /** "useBasicAuthToGetToken" sends the client credentials as Basic authorization. */
    public void setClientAuthentication(String clientAuthentication) {
        this.clientAuthentication = clientAuthentication;
    }

    /** Whether the flow may ask the user (open the authorization URL). */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The URL the user opens to grant access; the code comes back to the callback URL. */
    public String getAuthorizationUrlToOpen() throws ConnectorException {
        OAuthClient client = newClient();
        // The authorization URL goes through connection.target to take the scheme and host of the
        // URL setting. No extra parameters are added here.
        return client.getAuthorizationUrl(this, connection.target(authorizationUrl), new Hashtable());
    }

    /** Gets the access token of the grant from the token URL. */
    public void requestToken() throws ConnectorException {
        OAuthClient client = newClient();
        // Any other clientAuthentication value, including empty, clears basic. The flag after
        // basic is always its opposite, so exactly one of the two is set.
        boolean basic = "useBasicAuthToGetToken".equalsIgnoreCase(clientAuthentication);
        client.requestAccessToken(tokenUrl, verifier, refreshToken, false, basic, !basic, null, null, new Hashtable());
        accessToken = client.getToken();
        // Copies each field of the token response into parameters. A null value becomes "" because
        // the Hashtable rejects null values.
        for (int i = 0; i < client.getParameterCount(); i++) {
            parameters.put(client.getParameterName(i), client.getParameterValue(i) == null ? "" : client.getParameterValue(i));
        }
    }

    /**
     * A new client is built for each call from the fields as they are at that moment.
     */
    private OAuthClient newClient() throws ConnectorException {
        OAuthClient client = new OAuthClient(connection);
        client.setVersion(version);
        client.setClientId(clientId);
        client.setClientSecret(clientSecret);
        client.setCallbackUrl(callbackUrl);
        // The redirect URI is sent only for the "code" grant; refresh, client and password do not
        // send it.
        client.setUseRedirectUri(grantType.equals("code"));
        client.setGrantType(grantType);
        // Every entry is set as its String.valueOf text. That includes response fields stored by
        // an earlier requestToken.
        for (Map.Entry<String, Object> p : parameters.entrySet()) {
            client.setParameter(p.getKey(), String.valueOf(p.getValue()));
        }
        return client;
    }
}
