package DraraLix;

/**
 * The errors of the OAuth flow (source OAUTH).
 */
final class OAuthExceptions {
    private OAuthExceptions() {
    }

    /** A builder of an OAuth error entry with the message; withCode may change its code. */
    public static ErrorBuilder details(String message) {
        // 196609 is the default. The helpers below call withCode after it, so their code replaces
        // it.
        return new ErrorBuilder().withCode(196609).withSource(ErrorSource.OAUTH).withMessage(message);
    }

    /**
     * The helpers differ only in code; the message and the OAUTH source are the same.
     */
    public static ConnectorException missingArgument(String message) {
        return ExceptionUtil.create(details(message).withCode(196610).build());
    }

    public static ConnectorException missingProperty(String message) {
        return ExceptionUtil.create(details(message).withCode(196611).build());
    }

    public static ConnectorException unsupportedValue(String message) {
        return ExceptionUtil.create(details(message).withCode(196612).build());
    }

    public static ConnectorException malformedUrl(String message) {
        return ExceptionUtil.create(details(message).withCode(196613).build());
    }
}
