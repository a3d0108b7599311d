package DraraLix;

/**
 * Fluent maker of an ErrorEntry. With no source given, the source is taken from the code.
 */
public class ErrorBuilder {
    private int code;
    private ErrorSource source;
    private String message;

    /** A builder whose message is the pattern with its {n} placeholders filled. */
    public static ErrorBuilder format(String pattern, Object... args) {
        // The placeholders are filled at once. Unlike ErrorFactory.format, the pattern is not
        // translated first.
        return new ErrorBuilder().withMessage(MessageFormatter.format(pattern, args));
    }

    public ErrorBuilder withCode(int code) {
        this.code = code;
        return this;
    }

    public ErrorBuilder withSource(ErrorSource source) {
        this.source = source;
        return this;
    }

    public ErrorBuilder withMessage(String message) {
        this.message = message;
        return this;
    }

    public ErrorEntry build() {
        // A source that was set explicitly always wins over the one read from the code, whatever
        // order the setters were called in. With neither a code nor a source, code 0 gives CORE.
        return new ErrorEntry(code, source != null ? source : ErrorSource.ofCode(code), message);
    }
}
