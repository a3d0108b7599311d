/*
 * A ConnectorException subtype that adds no fields or methods.
 */
package DraraLix;

public class QueryException extends ConnectorException {
}
