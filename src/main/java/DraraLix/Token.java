package DraraLix;

/**
 * A named token: a column a join condition asks for (PatternCursor matches it by name), or a token
 * a grammar node was read from (its text).
 */
public class Token {
    public final String name;

    public Token(String name) {
        this.name = name;
    }

    /**
     * The text is the name itself; nothing else is kept.
     */
    public String getText() {
        return name;
    }
}
