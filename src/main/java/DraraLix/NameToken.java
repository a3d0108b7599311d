package DraraLix;

/**
 * Mutable text. equals compares the text with another NameToken's or with a String.
 */
public class NameToken {
    private final StringBuilder text = new StringBuilder();

    public String getValue() {
        return text.toString();
    }

    public String getText() {
        return text.toString();
    }

    public void setValue(String value) {
        text.setLength(0);
        // A null value leaves the text empty rather than appending "null".
        if (value != null) text.append(value);
    }

    public void clear() {
        text.setLength(0);
    }

    public void append(String value) {
        text.append(value);
    }

    public int indexOf(String s) {
        return text.indexOf(s);
    }

    /** Removes the first count characters. */
    public void removeStart(int count) {
        // A count past the end empties the text; a negative count throws.
        text.delete(0, count);
    }

    /** Replaces every occurrence of target with replacement. */
    public void replace(String target, String replacement) {
        setValue(getValue().replace(target, replacement));
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof NameToken) return getValue().equals(((NameToken) other).getValue());
        // A String with the same text is equal too; anything else, null included, is not.
        return other instanceof String && getValue().equals(other);
    }

    @Override
    public int hashCode() {
        // Same hash as the text's String, which matches equals between two tokens.
        return getValue().hashCode();
    }

    @Override
    public String toString() {
        return getValue();
    }
}
