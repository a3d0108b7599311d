package DraraLix;

/**
 * A value read from a JSON result, with its JSON type.
 */
public class ResultValue {
    protected Object value;
    protected Object type;

    public ResultValue(Object value, Object type) {
        this.value = value;
        this.type = type;
    }

    public void setType(int type) {
        // The type becomes an Integer, replacing whatever object the constructor was given.
        this.type = type;
    }
}
