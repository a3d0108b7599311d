package DraraLix;

/**
 * A formatter that turns a value into text, given extra arguments.
 */
public interface StringFunction {
    /**
     * Turns value into text shaped by args; throws when they don't fit.
     */
    String quoteIdentifier(String value, String[] args) throws ConnectorException;
}
