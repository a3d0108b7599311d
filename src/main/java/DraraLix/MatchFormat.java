package DraraLix;

/**
 * The join condition of a TemplateSplitter: the path of the rows in a column's value and the
 * names of their columns.
 */
public class MatchFormat extends JoinCondition {
    public MatchFormat(String path, ArgList<Token> tokens) {
        // All the behaviour is JoinCondition's. This type only marks the condition's role.
        super(path, tokens);
    }
}
