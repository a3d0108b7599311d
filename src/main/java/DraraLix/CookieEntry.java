package DraraLix;

/**
 * A cookie sent with a request: name and value.
 */
public class CookieEntry {
    private final String name;
    private final String value;

    public CookieEntry(String name, Object value) {
        this.name = name;
        // String.valueOf turns a null value into the text "null", so the field is never null.
        this.value = String.valueOf(value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
