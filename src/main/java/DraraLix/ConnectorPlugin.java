package DraraLix;

/**
 * Takes the records a JsonReader reads from a response, one at a time; the record is the current
 * record of the store.
 */
public interface ConnectorPlugin {
    void handleResponse(MetadataStore record) throws ConnectorException;
}
