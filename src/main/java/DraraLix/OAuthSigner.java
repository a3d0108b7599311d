package DraraLix;

/**
 * Set on an OAuth token request (HttpRequest.setSigner) and applied to each exchange before it is
 * sent: it asks the token endpoint for a JSON answer, which OAuthClient reads best.
 */
public class OAuthSigner {
    public void sign(HttpClientCore exchange) {
        // Sets only the Accept value; no signature is computed here.
        exchange.setAccept("application/json");
    }
}
