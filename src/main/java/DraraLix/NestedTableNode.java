package DraraLix;

import java.util.List;

/**
 * A parenthesized source in FROM made of other table nodes; its name is its alias, "" when it has
 * none.
 */
public class NestedTableNode extends TableNode {
    private final List<TableNode> tables;

    public NestedTableNode(String alias, List<TableNode> tables) {
        // A null alias is passed on as ""; the other two arguments are always null.
        super(null, null, alias == null ? "" : alias);
        // The list is kept as given, not copied.
        this.tables = tables;
    }

    public List<TableNode> getTables() {
        return tables;
    }
}
