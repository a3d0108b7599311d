package DraraLix;

/**
 * Default values of the OAuth flow.
 */
final class OAuthDefaults {
    /** Where the browser is sent back to when no callback URL is configured. */
    public static final String CALLBACK_URL = "http://localhost:33333";

    /**
     * Holds constants only; no instance is ever made.
     */
    private OAuthDefaults() {
    }
}
