package DraraLix;

/**
 * Joins the value of a column to the rows a pattern cursor cuts from it: the path of the rows in
 * the value ("$" or empty for the whole value) and the tokens naming the columns of those rows.
 */
public class JoinCondition {
    private final String path;
    private final ArgList<Token> tokens;

    /**
     * Neither argument is checked or copied. A path of "$" or an empty path means the whole value.
     */
    public JoinCondition(String path, ArgList<Token> tokens) {
        this.path = path;
        this.tokens = tokens;
    }

    public String getPath() {
        return path;
    }

    public ArgList<Token> getTokens() {
        return tokens;
    }
}
