package DraraLix;

/**
 * Stand-in for the engine behind ForwardingListener. The real engine (servers, threads and sessions
 * reported through EngineEvents) is a whole product that no package provides; this one only keeps
 * its AutoStart, Logging and Tracing settings and answers config(String), so the wrapper's code
 * runs. It raises no events of its own.
 */
public class Engine {
    /** Raised by the wrapper while it sets the defaults. */
    public boolean initializing;

    private boolean autoStart;
    private boolean logging;
    private boolean tracing;

    /**
     * sink and owner are not kept, so nothing is ever reported to the sink.
     */
    public Engine(EngineEvents sink, Object owner) {
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public void setTracing(boolean tracing) {
        this.tracing = tracing;
    }

    /**
     * "Name" returns a setting, "Name=value" sets it and returns an empty string.
     */
    public String config(String setting) throws AmfException {
        // The setting is read as a name with an optional "=value" part.
        ParameterParser parser = new ParameterParser(setting);
        if (parser.matchesName("AutoStart")) {
            // A bare name reads the setting back as "true" or "false".
            if (parser.isNameOnly())
                return String.valueOf(autoStart);
            setAutoStart(parser.getBooleanValue());
        } else if (parser.matchesName("Logging")) {
            if (parser.isNameOnly())
                return String.valueOf(logging);
            setLogging(parser.getBooleanValue());
        } else if (parser.matchesName("Tracing")) {
            if (parser.isNameOnly())
                return String.valueOf(tracing);
            setTracing(parser.getBooleanValue());
        } else {
            // An unknown name fails even when it is only read, and no setting changes.
            throw new AmfException("Unknown setting: " + parser.getName());
        }
        // A successful write gives an empty string, so a caller can tell it apart from a read.
        return "";
    }
}
