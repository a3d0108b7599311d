/*
 * Fixed name and value pair; HeaderList and HttpClientCore keep these in the order headers were
 * added or received.
 */
package DraraLix;

/**
 * One HTTP header: name and value.
 */
public class HeaderEntry {
    private final String name;
    private final String value;

    public HeaderEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
