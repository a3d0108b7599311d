package DraraLix;

/**
 * A named operation run on the item store of a request.
 */
public interface RequestProcessor {
    String getName();

    void handle(MetadataStore store) throws ConnectorException;
}
