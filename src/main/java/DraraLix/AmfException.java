package DraraLix;

/**
 * Error of a bundled component, with a numeric code (0 when none is given).
 */
public class AmfException extends RuntimeException {
    private final int code;

    public AmfException(String message) {
        // Code 0 marks an error raised without a numeric code.
        this(0, message);
    }

    public AmfException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
