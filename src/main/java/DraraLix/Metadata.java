package DraraLix;

/**
 * The description of the query a statement handler runs (StatementHandler.getMetadata).
 */
public class Metadata {
}
