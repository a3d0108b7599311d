package DraraLix;

import java.util.Map;

/**
 * HTTP client that adds error handling specific to the Salesloft API.
 *
 */
public class RateLimitAwareClient extends HttpRequest {

    /**
     * This starts at construction time and is replaced by the server's start header when one is
     * received; millisUntilNextMinute relies on it.
     */
    private long requestStartTime;

    /**
     * Class constructor.
     *
     * @param connection the connection
     * @param handler the handler of the response body
     * @throws ConnectorException on failure
     */
    public RateLimitAwareClient(HttpConnection connection, PageResponse handler) throws ConnectorException {
        super(connection, handler);
        requestStartTime = System.currentTimeMillis();
    }

    /** {@inheritDoc} */
    @Override
    public void onHeader(String key, String value) {

        //Save the global request start time to properly set wait time between requests in case of rate limit
        if (OAuthUtil.equalsIgnoreCase(key, "x-global-request-start") && !OAuthUtil.isNullOrEmpty(value)) {
            try {
                // The header value has the form "t=<seconds>"; stripping the prefix and
                // multiplying by 1000 gives epoch milliseconds, e.g. t=1.5 gives 1500. A value
                // that cannot be parsed becomes 0.0, so the time becomes 0.
                requestStartTime = (long) (OAuthUtil.parseDouble(value.replace("t=", ""), 0.0d) * 1000.0);
            } catch (Exception ex) {
                if (connection.getLogger() != null)
                    connection.getLogger().log(5, LogCategory.HTTP, OAuthUtil.getExceptionMessage(ex));
            }
        }

        super.onHeader(key, value);
    }

    /** {@inheritDoc} */
    @Override
    public void sendRequest(String method) throws ConnectorException {

        try{
            super.sendRequest(method);
        }catch(Exception ex){

            // This is read before the error mapping because the checks below depend on the status
            // code.
            int responseCode = connection.getResponseCode();

            //Rate limit reached
            if(OAuthUtil.contains(OAuthUtil.getExceptionMessage(ex), "Too Many Requests", true)){
                int timeToWait = millisUntilNextMinute();
                // Message-based detection runs first, so a "Too Many Requests" reply carries a
                // wait time even when the status code is not 429.
                ErrorEntry errorEntry = new ErrorBuilder().withCode((responseCode == 429 ? 262148 : 262146)).withSource(ErrorSource.HTTP).withMessage("API RateLimit reached!").build();
                ConnectorException errorInfo = ExceptionUtil.wrapWithDetails(ex, errorEntry);
                ExceptionUtil.setRetryAfter(errorInfo, timeToWait);
                throw errorInfo;
            }

            if (responseCode == 429){
                throw ExceptionUtil.wrapWithDetails(ex, new ErrorBuilder().withCode(262148).withSource(ErrorSource.HTTP).build());
            }

            if(responseCode == 404){
                throw ExceptionUtil.wrapAs(ex, new ErrorBuilder().withCode(262146).withSource(ErrorSource.HTTP).withMessage("The resource was not found").build());
            }

            if(responseCode == 422){
                String mapResponse = getResponseBody();
                String errorMessage = SalesloftHelper.formatErrors(mapResponse);

                throw ErrorFactory.create(ex, 262146, ErrorSource.HTTP, "Errors have occurred: {0}.", new Object[]{errorMessage});
            }

            throw ExceptionUtil.wrap(ex);
        }finally {
            // This runs after both success and failure, after the response has been read in the
            // 422 branch.
            connection.close();
        }
    }

    /**
     * When limits are exceeded, retry in next minute.
     */
    private int millisUntilNextMinute(){

        // The start time is rounded up to a whole minute; a start at 90000 ms gives minute 2 and a
        // wait of 30000 ms. A start exactly on a minute boundary gives a wait of 0.
        int containingMinute = (int) Math.ceil(requestStartTime / 60000.0);
        return (int)((containingMinute * 60000L) - requestStartTime);
    }
}
