package DraraLix;

import java.util.Map;

/**
 * HTTP client that adds error handling specific to the Salesloft API.
 *
 */
public class RateLimitAwareClient extends uaf {

    /**
     * This starts at construction time and is replaced by the server's start header when one is
     * received; millisUntilNextMinute relies on it.
     */
    private long requestStartTime;

    /**
     * Class constructor.
     *
     * @param connection the connection
     * @param btm the btm
     * @throws cqe on failure
     */
    public RateLimitAwareClient(HttpConnection connection, xbf btm) throws cqe {
        super(connection, btm);
        requestStartTime = System.currentTimeMillis();
    }

    /** {@inheritDoc} */
    @Override
    public void c(String key, String value) {

        //Save the global request start time to properly set wait time between requests in case of rate limit
        if (OAuthUtil.m(key, "x-global-request-start") && !OAuthUtil.G(value)) {
            try {
                // The header value has the form "t=<seconds>"; stripping the prefix and
                // multiplying by 1000 gives epoch milliseconds, e.g. t=1.5 gives 1500. A value
                // that cannot be parsed becomes 0.0, so the time becomes 0.
                requestStartTime = (long) (OAuthUtil.a(value.replace("t=", ""), 0.0d) * 1000.0);
            } catch (Exception ex) {
                if (b.Z() != null)
                    b.Z().a(5, hcf.c, OAuthUtil.a(ex));
            }
        }

        super.c(key, value);
    }

    /** {@inheritDoc} */
    @Override
    public void a(String method) throws cqe {

        try{
            super.a(method);
        }catch(Exception ex){

            // This is read before the error mapping because the checks below depend on the status
            // code.
            int responseCode = a.f();

            //Rate limit reached
            if(OAuthUtil.g(OAuthUtil.a(ex), "Too Many Requests", true)){
                int timeToWait = millisUntilNextMinute();
                // Message-based detection runs first, so a "Too Many Requests" reply carries a
                // wait time even when the status code is not 429.
                ErrorEntry errorEntry = new ErrorEntry.a().a((responseCode == 429 ? 262148 : 262146)).a(ErrorSource.HTTP).b("API RateLimit reached!").b();
                ErrorInfo errorInfo = ExceptionUtil.b(errorEntry, ex);
                ExceptionUtil.a(errorInfo, timeToWait);
                throw errorInfo;
            }

            if (responseCode == 429){
                throw ExceptionUtil.b(new ErrorEntry.a().a(262148).a(ErrorSource.HTTP).b(), ex);
            }

            if(responseCode == 404){
                throw ExceptionUtil.f(new ErrorEntry.a().a(262146).a(ErrorSource.HTTP).b("The resource was not found").b(), ex);
            }

            if(responseCode == 422){
                Map<String, Object> mapResponse = OAuthUtil.i(this.f.b());
                String errorMessage = SalesloftHelper.formatErrors(mapResponse);

                throw rhf.a(ex, 262146, ErrorSource.HTTP, "Errors have occurred: {0}.", new Object[]{errorMessage});
            }

            throw ExceptionUtil.a((Throwable) ex);
        }finally {
            // This runs after both success and failure, after the response has been read in the
            // 422 branch.
            a.c();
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
