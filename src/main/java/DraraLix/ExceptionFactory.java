package DraraLix;

/**
 * Makes ConnectorExceptions from an error source and message, or from prepared records.
 */
final class ExceptionFactory {

    public static ConnectorException create(ErrorSource source, String message) {
        ErrorInfo info = new ErrorInfo();
        // The code is 0, and the source is given directly rather than read from the code.
        info.add(new ErrorEntry(0, source, message));
        return new ConnectorException(info);
    }

    /** The records, with the throwable kept as the cause. */
    public static ConnectorException wrap(Throwable cause, ErrorInfo info) {
        ConnectorException e = new ConnectorException(info);
        // initCause may be called only once; the exception is new here, so this is its first
        // cause.
        e.initCause(cause);
        return e;
    }
}
