package DraraLix;

/**
 * Base of the connector's loggers: keeps messages up to the verbosity, masks them through
 * maskValue and writes each as one line, prefixed with its source, through log(int, String).
 * A subclass overrides log(int, String) to write lines, or log(int, String, String) to pass
 * messages on.
 */
public abstract class LogBase implements LogSink {
    protected final Object target;
    protected final Object lock;
    /**
     * The default verbosity of 1 keeps levels 0 and 1 and drops 2 and above.
     */
    private int verbosity = 1;
    private boolean maskingEnabled = true;

    public LogBase(Object target, Object lock) {
        this.target = target;
        // A null lock falls back to this logger, so each one serializes its own writes.
        this.lock = lock != null ? lock : this;
    }

    @Override
    public int getVerbosity() {
        return verbosity;
    }

    public void setVerbosity(int verbosity) {
        this.verbosity = verbosity;
    }

    @Override
    public boolean isMaskingEnabled() {
        return maskingEnabled;
    }

    public void setMaskingEnabled(boolean maskingEnabled) {
        this.maskingEnabled = maskingEnabled;
    }

    /** Hides secrets in a message; the base leaves it as it is. */
    protected String maskValue(String message) {
        return message;
    }

    /** A message without a source. */
    public void log(int level, String message) {
        // The message is masked here and again in the three-argument log, so maskValue must give
        // the same result when applied twice.
        log(level, maskValue(message), "");
    }

    @Override
    public void log(int level, String message, String source) {
        // Messages above the verbosity are dropped before any masking is done.
        if (level > verbosity) {
            return;
        }
        String line = maskValue(message);
        if (source != null && source.length() > 0) {
            line = "[" + source + "] " + line;
        }
        // Lines are written under the lock so that concurrent messages do not interleave.
        synchronized (lock) {
            // A subclass must override one of the two log methods. Otherwise they call each other
            // without end.
            log(level, line);
        }
    }
}
