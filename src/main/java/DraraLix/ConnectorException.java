package DraraLix;

/**
 * Checked error of the connector; its records are the ErrorInfo of MultiErrorException.
 */
public class ConnectorException extends MultiErrorException {

    public ConnectorException() {
        super(new ErrorInfo());
    }

    /** The given records. */
    public ConnectorException(ErrorInfo info) {
        super(info);
    }

    /** One record with the message; the textual code is kept as the "code" property. */
    public ConnectorException(String code, String message, Throwable cause) {
        super(info(code, message));
        if (cause != null) initCause(cause);
    }

    private static ErrorInfo info(String code, String message) {
        ErrorInfo ei = new ErrorInfo();
        ei.add(new ErrorEntry(0, ErrorSource.CORE, message));
        ei.setProperty("code", code);
        return ei;
    }

    @Override
    public String getMessage() {
        return unwrap().toString();
    }
}
