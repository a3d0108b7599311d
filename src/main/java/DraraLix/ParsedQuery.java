package DraraLix;

/**
 * A statement the parser has taken in, ready to run in its session.
 */
public class ParsedQuery {
    private final SqlStatement statement;

    /**
     * The statement is kept as given and never replaced afterwards.
     */
    public ParsedQuery(SqlStatement statement) {
        this.statement = statement;
    }
}
