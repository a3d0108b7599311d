package DraraLix;

/**
 * The operation run for one request to the service provider (a SELECT, a table list, a column
 * list or an EXEC); ListenerRegistry picks it and RequestHandler runs it.
 */
public interface RecordListener {
    void process(ConnectionInfo settings, QueryContext input, ConnectorContext ctx) throws ConnectorException;
}
