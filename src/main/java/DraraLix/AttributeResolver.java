package DraraLix;

/**
 * Resolves the values of an attribute to the one value a caller reads.
 */
public interface AttributeResolver {
    /**
     * AttributeSet passes all values of one attribute and an empty array of parameter names.
     */
    String resolve(String[] attributeValues, String[] paramNames) throws ConnectorException;
}
