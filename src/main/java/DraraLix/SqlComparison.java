package DraraLix;

/**
 * column operator value in the WHERE of a statement built in code.
 */
public class SqlComparison extends CompareExpr implements SqlCondition {

    /**
     * Only the operator text of type is kept, so the node evaluates like any CompareExpr.
     */
    public SqlComparison(SqlColumn column, ComparisonType type, Expression value) {
        super(column, type.operator, value);
    }
}
