package DraraLix;

/**
 * What a function sees while it is evaluated: whether text compares with case, the connection's
 * typed settings, the reader that converts argument values, and the result type expected of it
 * (null when there is none).
 */
public class EvaluationContext {
    private final boolean caseSensitive;
    private final SettingsContext properties;
    /**
     * This is null when no result type is expected.
     */
    private final ResultTypeInfo resultType;
    /**
     * Each context makes its own converter; none is passed in.
     */
    private final ValueConverter valueReader = new ValueConverter();

    public EvaluationContext(boolean caseSensitive, SettingsContext properties, ResultTypeInfo resultType) {
        this.caseSensitive = caseSensitive;
        this.properties = properties;
        this.resultType = resultType;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public SettingsContext getProperties() {
        return properties;
    }

    public ResultTypeInfo getResultType() {
        return resultType;
    }

    public ValueConverter getValueReader() {
        return valueReader;
    }

    /** The connection when the settings are a connection's (its logger), otherwise null. */
    public ConnectionInfo getConnection() {
        // For any other kind of settings this is null, so callers must check it before using the
        // connection.
        return properties instanceof ConnectionInfo ? (ConnectionInfo) properties : null;
    }
}
