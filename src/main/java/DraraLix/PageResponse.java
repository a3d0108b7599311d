package DraraLix;

/**
 * Handler of the body of a successful response (HttpRequest.setHandler). A paged response also
 * gives the next page to ask for, or null after the last page. The mode says how a reader cuts
 * the body into records; DEFAULT_MODE is one record per element at the record paths.
 */
public abstract class PageResponse {
    public static final int DEFAULT_MODE = 1;

    /**
     * Every handler starts in DEFAULT_MODE until setMode changes it.
     */
    protected int mode = DEFAULT_MODE;
    /**
     * Set by subclasses while reading; it stays null for an unpaged response or after the last
     * page.
     */
    protected String nextPage;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getNextPage() {
        return nextPage;
    }

    /** Takes the body text of a successful response. */
    public abstract void read(String body) throws ConnectorException;
}
