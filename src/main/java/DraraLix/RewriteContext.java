package DraraLix;

/**
 * Stand-in: the state of one rewrite of a query, handed to each rule. Nothing in the first commit
 * calls a member of it, so it has none.
 */
public class RewriteContext {
}
