package DraraLix;

/**
 * What a RecordListener works with for one request, read from the request's MetadataStore: the
 * connection (object "connection"), the input QueryContext (object "input"; none for table and
 * column lists), the paging cursor (setting "rows@next"), the store itself, and the session of
 * the connection.
 */
public class ConnectorContext {
    private final MetadataStore store;

    public ConnectorContext(MetadataStore store) {
        this.store = store;
    }

    public ConnectionInfo getSettings() {
        return (ConnectionInfo) store.getObject("connection");
    }

    public QueryContext getInput() {
        return (QueryContext) store.getObject("input");
    }

    public MetadataStore getMetadata() {
        return store;
    }

    /** The cursor of the page asked for, or null on the first call. */
    public String getCursor() throws ConnectorException {
        return store.getProperties().getValue("rows@next");
    }

    /** The session of the connection, made on its first request. */
    public SessionBuilder getSession() {
        return (SessionBuilder) getSettings().getState().computeIfAbsent("session", k -> new SessionBuilder(getSettings(), null));
    }
}
