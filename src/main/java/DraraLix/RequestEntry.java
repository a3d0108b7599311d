package DraraLix;

/**
 * A command or argument entry handed to a component engine: either a text alone (a command, a body
 * or a "Name=Value" option), or a numbered name/value item with a state.
 */
public class RequestEntry {
    private final int index;
    private final String name;
    private final String value;
    private final String state;

    public RequestEntry(String text) {
        // A text entry has index 0 and a null value and state, which is what isText() tests.
        this(0, text, null, null);
    }

    public RequestEntry(int index, String name, String value, String state) {
        this.index = index;
        this.name = name;
        this.value = value;
        this.state = state;
    }

    /** True for an entry made from a text alone. */
    public boolean isText() {
        // A numbered entry built with a null value and a null state also counts as text.
        return value == null && state == null;
    }

    public int getIndex() {
        return index;
    }

    /** The name, or the whole text of a text entry. */
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getState() {
        return state;
    }
}
