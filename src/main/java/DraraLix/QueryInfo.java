package DraraLix;

/**
 * What a statement is about: the table it names, its SQL text and its syntax tree.
 */
public class QueryInfo {
    private final TableNode table;
    private final String sql;
    private final SqlStatement syntaxTree;

    /**
     * table is null for a statement that has none; sql and syntaxTree describe the same statement.
     */
    public QueryInfo(TableNode table, String sql, SqlStatement syntaxTree) {
        this.table = table;
        this.sql = sql;
        this.syntaxTree = syntaxTree;
    }

    /** The table, or null for a statement without one (SELECT 1). */
    public TableNode getTable() {
        return table;
    }

    public String getSql() {
        return sql;
    }

    public SqlStatement getSyntaxTree() {
        return syntaxTree;
    }
}
