package DraraLix;

/**
 * Creates the item store of a request.
 */
public class MetadataStoreFactory {

    public MetadataStore create() {
        // Each call gives a separate store with no inputs, rows, objects or settings.
        return new MetadataStore();
    }
}
