package DraraLix;

/**
 * Two conditions of a statement built in code joined by AND or OR.
 */
public class SqlLogicalCondition extends BinaryExpr implements SqlCondition {

    public SqlLogicalCondition(SqlCondition left, LogicalOperator operator, SqlCondition right) {
        // Both kinds of condition are expression nodes, so these casts hold.
        super((Expression) left, operator, (Expression) right);
    }
}
