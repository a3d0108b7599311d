package DraraLix;

/**
 * Questions about how a connection authenticates.
 */
final class AuthUtil {
    private AuthUtil() {
    }

    /** True for AuthScheme=OAuthClient, or OAuth with OAuthGrantType=CLIENT. */
    public static boolean usesClientCredentials(Context context) {
        // Only a ConnectionInfo carries the settings, so any other context never uses client
        // credentials.
        if (!(context instanceof ConnectionInfo)) {
            return false;
        }
        ConnectionInfo info = (ConnectionInfo) context;
        // The && binds tighter than ||, so OAuthGrantType is looked at only when AuthScheme is
        // OAuth.
        return "OAuthClient".equalsIgnoreCase(info.get("AuthScheme"))
                || "OAuth".equalsIgnoreCase(info.get("AuthScheme")) && "CLIENT".equalsIgnoreCase(info.get("OAuthGrantType"));
    }
}
