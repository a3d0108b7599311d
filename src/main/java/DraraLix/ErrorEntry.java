/*
 * Holds one error as three final fields, so an entry does not change once it is made.
 */
package DraraLix;

/**
 * One error: code, source and message.
 */
public class ErrorEntry {
    private final int code;
    private final ErrorSource source;
    private final String message;

    public ErrorEntry(int code, String message) {
        // The source comes from the code's high 16 bits; for example, 393220 is 0x60004, so 393220
        // >>> 16 is 6 and the source is SQL.
        this(code, ErrorSource.ofCode(code), message);
    }

    public ErrorEntry(int code, ErrorSource source, String message) {
        this.code = code;
        this.source = source;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public ErrorSource getSource() {
        return source;
    }

    public String getMessage() {
        return message;
    }
}
