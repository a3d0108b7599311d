package DraraLix;

/**
 * Stand-in for the secure remote engine behind ScriptCallbackAdapter. The real engine is a whole
 * product that no package provides; this one only keeps its Enabled, Timeout, User, Password, Host,
 * Domain and Path settings and answers config(String), so the wrapper's code runs. It connects to
 * nothing and raises no events.
 */
public class SecureEngine {
    /** Raised by the wrapper while it sets the defaults. */
    public boolean initializing;

    private boolean enabled;
    private int timeout;
    /**
     * The text settings start as "", so reading one before it is set returns "". A setter given
     * null makes later reads return null.
     */
    private String user = "";
    private String password = "";
    private String host = "";
    private String domain = "";
    private String path = "";

    /**
     * The sink and owner are not kept, because this engine connects to nothing and raises no
     * events.
     */
    public SecureEngine(SecureEngineCallback sink, Object owner) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * "Name" returns a setting, "Name=value" sets it and returns an empty string.
     */
    public String config(String setting) throws AmfException {
        // The names are tried in this order. A bare name returns the stored value as it was set,
        // Password included. "Name=value" stores the parser's value without checking it.
        ParameterParser parser = new ParameterParser(setting);
        if (parser.matchesName("Enabled")) {
            if (parser.isNameOnly())
                return String.valueOf(enabled);
            setEnabled(parser.getBooleanValue());
        } else if (parser.matchesName("Timeout")) {
            if (parser.isNameOnly())
                return String.valueOf(timeout);
            setTimeout(parser.getIntValue());
        } else if (parser.matchesName("User")) {
            if (parser.isNameOnly())
                return user;
            setUser(parser.getValue());
        } else if (parser.matchesName("Password")) {
            if (parser.isNameOnly())
                return password;
            setPassword(parser.getValue());
        } else if (parser.matchesName("Host")) {
            if (parser.isNameOnly())
                return host;
            setHost(parser.getValue());
        } else if (parser.matchesName("Domain")) {
            if (parser.isNameOnly())
                return domain;
            setDomain(parser.getValue());
        } else if (parser.matchesName("Path")) {
            if (parser.isNameOnly())
                return path;
            setPath(parser.getValue());
        } else {
            // An unknown name throws AmfException carrying the name, so a misspelt setting never
            // passes silently.
            throw new AmfException("Unknown setting: " + parser.getName());
        }
        return "";
    }
}
