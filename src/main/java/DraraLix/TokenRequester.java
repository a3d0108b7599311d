package DraraLix;

/**
 * Keeps the body of a response as it is: runs a request and gives back what the server sent.
 */
public class TokenRequester extends PageResponse {
    private String body;

    /** Runs the request with this handler and returns the body. */
    public String send(HttpRequest request) throws ConnectorException {
        // Cleared first, so a request that never calls read returns null rather than the body of
        // an earlier send.
        body = null;
        request.setHandler(this);
        request.execute();
        return body;
    }

    @Override
    public void read(String body) {
        this.body = body;
    }
}
