package DraraLix;

/**
 * A view of the DDL model that a SchemaVisitor walks. Nothing in the connector builds or reads one
 * yet, so it has no members.
 */
public class ViewMetadata {
}
