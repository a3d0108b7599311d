package DraraLix;

/**
 * The WHERE condition of an UPDATE or DELETE built in code: a SqlComparison, or two conditions
 * joined by a SqlLogicalCondition. Both are expression nodes (CompareExpr, BinaryExpr).
 */
public interface SqlCondition {
}
