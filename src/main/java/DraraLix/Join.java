package DraraLix;

import java.util.List;

/**
 * The join from one table source to the next: its type (INNER, LEFT ...), the source joined, and
 * its ON condition or USING columns and join hint, any of which may be null.
 */
public class Join {
    private final String joinType;
    private final TableSource source;
    private final Expression condition;
    private final List<String> using;
    private final String hint;

    /**
     * No argument is checked or copied. Condition, using and hint may each be null.
     */
    public Join(String joinType, TableSource source, Expression condition, List<String> using, String hint) {
        this.joinType = joinType;
        this.source = source;
        this.condition = condition;
        this.using = using;
        this.hint = hint;
    }

    public String getJoinType() {
        return joinType;
    }

    public TableSource getSource() {
        return source;
    }

    public Expression getCondition() {
        return condition;
    }

    /**
     * This is the list given to the constructor, so later changes to it show here.
     */
    public List<String> getUsing() {
        return using;
    }

    public String getHint() {
        return hint;
    }
}
