package DraraLix;

/**
 * The state of one schema-script run that its variables share: where log messages go and the
 * level they are logged at.
 */
public class ScriptContext {
    /** The sink of the script's log messages; null logs nothing. */
    public LogSink logSink;

    /**
     * Every variable of the run shares this context, so changing the level affects all of them.
     */
    public int logLevel = 1;
}
