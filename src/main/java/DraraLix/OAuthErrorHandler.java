package DraraLix;

/**
 * Raises the failure of an OAuth request: with the error, description and URI the server sent, an
 * OAuth error naming them and the HTTP status; without them, the request's own error.
 */
final class OAuthErrorHandler {
    private OAuthErrorHandler() {
    }

    public static void handleError(ConnectorException requestException, HttpRequest request, String error,
            String description, String errorUri) throws ConnectorException {
        // All three fields must be non-null, with "" marking an absent one. When all are absent,
        // the request's own error is rethrown unchanged.
        if (error.length() == 0 && description.length() == 0 && errorUri.length() == 0) {
            throw requestException;
        }
        StringBuilder message = new StringBuilder("OAuth server error (HTTP ").append(request.getStatusCode()).append(")");
        if (error.length() > 0) {
            message.append(": ").append(error);
        }
        if (description.length() > 0) {
            // Status 400, error "invalid_grant" and description "bad code" give "OAuth server
            // error (HTTP 400): invalid_grant - bad code".
            message.append(error.length() > 0 ? " - " : ": ").append(description);
        }
        if (errorUri.length() > 0) {
            message.append(" (").append(errorUri).append(')');
        }
        throw ExceptionUtil.wrapAs(requestException, OAuthExceptions.details(message.toString()).build());
    }
}
