package DraraLix;

/**
 * Options of one query execution; the defaults are all the connector uses.
 */
public class QueryOptions {
}
