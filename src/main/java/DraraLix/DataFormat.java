package DraraLix;

/**
 * Formats a value type is asked for in.
 */
public final class DataFormat {
    public static final int JSON = 1;

    /**
     * The class holds constants only, so it cannot be instantiated.
     */
    private DataFormat() {
    }
}
