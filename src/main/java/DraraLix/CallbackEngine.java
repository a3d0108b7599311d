package DraraLix;

/**
 * Stand-in for the engine behind CallbackForwarder, which reports the same EngineEvents as Engine
 * but has its own settings. The real engine is a whole product that no package provides; this one
 * only keeps its Enabled, Timeout, Server and Session settings and answers config(String), so the
 * wrapper's code runs. It raises no events of its own.
 */
public class CallbackEngine {
    /** Raised by the wrapper while it sets the defaults. */
    public boolean initializing;

    private boolean enabled;
    private int timeout;
    private String server = "";
    private String session = "";

    /**
     * Neither the sink nor the owner is kept, so no event can be raised.
     */
    public CallbackEngine(EngineEvents sink, Object owner) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * "Name" returns a setting, "Name=value" sets it and returns an empty string.
     */
    public String config(String setting) throws AmfException {
        ParameterParser parser = new ParameterParser(setting);
        // Each branch either returns the current value, for a bare name, or sets it from the value
        // and falls through to return "".
        if (parser.matchesName("Enabled")) {
            if (parser.isNameOnly())
                return String.valueOf(enabled);
            setEnabled(parser.getBooleanValue());
        } else if (parser.matchesName("Timeout")) {
            if (parser.isNameOnly())
                return String.valueOf(timeout);
            setTimeout(parser.getIntValue());
        } else if (parser.matchesName("Server")) {
            if (parser.isNameOnly())
                return server;
            setServer(parser.getValue());
        } else if (parser.matchesName("Session")) {
            if (parser.isNameOnly())
                return session;
            setSession(parser.getValue());
        } else {
            // Any other name fails instead of being ignored, so a misspelt setting is not silently
            // dropped.
            throw new AmfException("Unknown setting: " + parser.getName());
        }
        return "";
    }
}
