package DraraLix;

/**
 * A named description attached to a query's result (QueryHandle).
 */
public class QueryDescriptor {
}
