package DraraLix;

/**
 * Turns error entries and other throwables into ConnectorExceptions.
 */
final class ExceptionUtil {

    public static ConnectorException create(ErrorEntry entry) {
        ErrorInfo info = new ErrorInfo();
        info.add(entry);
        return new ConnectorException(info);
    }

    /** The throwable itself when it is a ConnectorException, else one wrapping its message. */
    public static ConnectorException wrap(Throwable cause) {
        // A ConnectorException is returned unchanged, so its records and properties are kept.
        if (cause instanceof ConnectorException) return (ConnectorException) cause;
        return wrapAs(cause, new ErrorEntry(0, ErrorSource.CORE, OAuthUtil.getExceptionMessage(cause)));
    }

    /**
     * The entry followed by the cause's own records as details. An entry without a message takes
     * the cause's message instead.
     */
    public static ConnectorException wrapWithDetails(Throwable cause, ErrorEntry entry) {
        String causeMessage = OAuthUtil.getExceptionMessage(cause);
        ErrorInfo info = new ErrorInfo();
        // Without a message, the cause's message takes its place and no detail entry is added.
        if (entry.getMessage() == null) {
            info.add(new ErrorEntry(entry.getCode(), entry.getSource(), causeMessage));
        } else {
            info.add(entry);
            // The own entries of a multi-error cause are copied as details, keeping their codes
            // and sources.
            if (cause instanceof MultiErrorException) {
                for (ErrorEntry e : ((MultiErrorException) cause).unwrap().getEntries()) info.add(e);
            } else {
                // Any other cause becomes one CORE detail entry with code 0.
                info.add(new ErrorEntry(0, ErrorSource.CORE, causeMessage));
            }
        }
        ConnectorException e = new ConnectorException(info);
        e.initCause(cause);
        return e;
    }

    /** The entry alone, with the throwable kept as the cause. */
    public static ConnectorException wrapAs(Throwable cause, ErrorEntry entry) {
        ConnectorException e = create(entry);
        e.initCause(cause);
        return e;
    }

    /** Records how long to wait before the request may be retried, as the "RetryAfter" property. */
    public static void setRetryAfter(ConnectorException e, int waitMillis) {
        // This overwrites any earlier RetryAfter value, which is stored as text in milliseconds.
        e.unwrap().setProperty("RetryAfter", String.valueOf(waitMillis));
    }
}
