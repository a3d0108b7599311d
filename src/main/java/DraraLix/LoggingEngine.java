package DraraLix;

/**
 * Stand-in for the logging engine behind LoggingForwarder. The real engine is a whole product that
 * no package provides; this one only keeps its Enabled setting and answers config(String), so the
 * wrapper's code runs. It raises no LoggingEvents of its own.
 */
public class LoggingEngine {
    /** Raised by the wrapper while it sets the defaults. */
    public boolean initializing;

    private boolean enabled;

    public LoggingEngine(LoggingEvents sink, Object owner) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * "Enabled" returns the setting, "Enabled=value" sets it and returns an empty string.
     */
    public String config(String setting) throws AmfException {
        ParameterParser parser = new ParameterParser(setting);
        // Any setting other than Enabled throws AmfException naming it.
        if (!parser.matchesName("Enabled"))
            throw new AmfException("Unknown setting: " + parser.getName());
        // Given the name alone, it returns "true" or "false".
        if (parser.isNameOnly())
            return String.valueOf(enabled);
        // With a value, it sets the flag and returns an empty string, not the new value.
        setEnabled(parser.getBooleanValue());
        return "";
    }
}
