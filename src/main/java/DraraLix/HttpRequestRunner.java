package DraraLix;

/**
 * Runs a request with a given method and keeps the response body, also when the request failed.
 */
public class HttpRequestRunner {
    private String response;

    public String execute(HttpRequest request, String method) throws ConnectorException {
        try {
            request.sendRequest(method);
        } finally {
            // In finally, so the body of a failed request is kept while the exception propagates;
            // it is "" when no response came.
            response = request.getResponseBody();
        }
        return response;
    }

    public String getResponse() {
        return response;
    }
}
