package DraraLix;

/**
 * Stand-in for the script engine behind CallbackForwarder2. A script interpreter is a whole product
 * that no package provides; this one only keeps its Enabled, Timeout and Command settings and
 * answers config(String), so the wrapper's code runs. It runs no script and raises no events.
 */
public class ScriptEngine {
    /** Raised by the wrapper while it sets the defaults. */
    public boolean initializing;

    private boolean enabled;
    private int timeout;
    /**
     * Starts as the empty string, so reading Command before it is set returns "" rather than null.
     */
    private String command = "";

    /**
     * The sink and owner are not kept, because this engine raises no events to report.
     */
    public ScriptEngine(EngineCallback sink, Object owner) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * "Name" returns a setting, "Name=value" sets it and returns an empty string.
     */
    public String config(String setting) throws AmfException {
        // Each setting is either read or written, never both. A written setting returns "", the
        // same as an unset Command.
        ParameterParser parser = new ParameterParser(setting);
        if (parser.matchesName("Enabled")) {
            if (parser.isNameOnly())
                return String.valueOf(enabled);
            setEnabled(parser.getBooleanValue());
        } else if (parser.matchesName("Timeout")) {
            if (parser.isNameOnly())
                return String.valueOf(timeout);
            setTimeout(parser.getIntValue());
        } else if (parser.matchesName("Command")) {
            if (parser.isNameOnly())
                return command;
            setCommand(parser.getValue());
        } else {
            // Any name other than the three throws, so a misspelt setting fails rather than being
            // ignored.
            throw new AmfException("Unknown setting: " + parser.getName());
        }
        return "";
    }
}
