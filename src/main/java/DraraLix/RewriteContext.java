package DraraLix;

/**
 * Stand-in: the state of one rewrite of a query, handed to each rule. Nothing calls a member of
 * it, so it has none.
 */
public class RewriteContext {
}
