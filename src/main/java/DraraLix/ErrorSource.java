package DraraLix;

/**
 * Where an error came from. Error codes carry the source in their high 16 bits.
 */
public enum ErrorSource {
    CORE(1), OAUTH(3), HTTP(4), METADATA(5), SQL(6);

    private final int id;

    ErrorSource(int id) {
        this.id = id;
    }

    /** The source whose id stands in the high 16 bits of the code, or CORE. */
    public static ErrorSource ofCode(int code) {
        for (ErrorSource s : values())
            if (s.id == code >>> 16) return s;
        return CORE;
    }
}
