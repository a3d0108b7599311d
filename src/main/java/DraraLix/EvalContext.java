package DraraLix;

/**
 * The context an ExpressionList is evaluated in. Stand-in: nothing reads from it, so it carries
 * nothing; it is handed on to the operands.
 */
public class EvalContext {
}
