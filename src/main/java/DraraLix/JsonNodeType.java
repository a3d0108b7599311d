package DraraLix;

/**
 * Kinds of JSON node, as JsonCursor reports them and JsonBuilder writes them.
 */
public final class JsonNodeType {
    /**
     * These values index JsonCursor's type names; keep 0 to 5 in this order.
     */
    public static final int OBJECT = 0;
    public static final int ARRAY = 1;
    public static final int STRING = 2;
    public static final int NUMBER = 3;
    public static final int NULL = 4;
    public static final int BOOLEAN = 5;

    private JsonNodeType() {
    }
}
