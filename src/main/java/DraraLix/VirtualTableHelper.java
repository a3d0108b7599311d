package DraraLix;

/**
 * Stand-in: the helper a query rewrite rule hands to what it runs for the virtual tables of a
 * query. Nothing calls a member of it, so it has none.
 */
public class VirtualTableHelper {
}
