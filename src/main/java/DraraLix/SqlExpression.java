package DraraLix;

/**
 * A node of the SQL syntax tree that stands for a value, such as a function call.
 */
public abstract class SqlExpression extends SqlNode {
}
