package DraraLix;

import java.util.Vector;

/**
 * The headers of a request or response, in the order they were added.
 */
public class HeaderList {
    private final Vector<HeaderEntry> entries = new Vector<>();

    public void add(String name, String value) {
        entries.add(new HeaderEntry(name, value));
    }

    public void clear() {
        entries.clear();
    }

    /**
     * The live list, not a copy: a caller's change changes the headers.
     */
    public Vector<HeaderEntry> entries() {
        return entries;
    }
}
