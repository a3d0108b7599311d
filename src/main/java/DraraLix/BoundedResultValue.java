package DraraLix;

/**
 * Result value whose type is fixed to 3.
 */
public class BoundedResultValue extends ResultValue {


    /**
     * Constructs a new result value.
     * @param rawValue the raw value.
     * @param jsonType the type of raw value.
     */
    public BoundedResultValue(Object rawValue, Object jsonType) {
        super(rawValue, jsonType);
        // The type set by the super constructor is always overridden with 3.
        this.setType(3);
    }
}
