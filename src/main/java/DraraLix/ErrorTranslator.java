package DraraLix;

/**
 * Reports a failure of one part of the connector as a ConnectorException of that part's source.
 */
final class ErrorTranslator {

    /** A ConnectorException is passed on unchanged; anything else is wrapped under the source. */
    public static ConnectorException wrap(Throwable cause, ErrorSource source) {
        // An existing ConnectorException keeps its own records; the source argument is ignored for
        // it.
        if (cause instanceof ConnectorException) return (ConnectorException) cause;
        return ExceptionFactory.wrap(cause, new ErrorInfo.Builder().setCategory(source)
                .setMessage(OAuthUtil.getExceptionMessage(cause)).build());
    }
}
