/*
 * Declares a public ConnectorException subclass that adds no members or constructors.
 */
package DraraLix;

public class SalesloftException extends ConnectorException {
}
