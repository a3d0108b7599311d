package DraraLix;

/**
 * A name/value pair of an OAuth exchange: a parameter sent with the request, or a field read
 * from the response.
 */
public class OAuthParameter {
    private final String name;
    private String value;
    private final boolean requestParameter;

    public OAuthParameter(String name, String value) {
        // Without the flag, a pair counts as a request parameter.
        this(name, value, true);
    }

    public OAuthParameter(String name, String value, boolean requestParameter) {
        this.name = name;
        this.value = value;
        this.requestParameter = requestParameter;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * False marks a field read from the response rather than one sent. The value can change; the
     * name and this flag cannot.
     */
    public boolean isRequestParameter() {
        return requestParameter;
    }
}
