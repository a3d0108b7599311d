package DraraLix;

/**
 * The connector's logger: formats a message with "{n}" placeholders and hands it to its sink
 * when the level is within the sink's verbosity, with the secrets the sink masks (maskValue) hidden.
 */
public class Logger2 {
    private final LogSink sink;

    public Logger2(LogSink sink) {
        this.sink = sink;
    }

    public void log(int level, LogCategory category, String fmt, Object... args) {
        // Verbosity is checked before formatting, so dropped messages cost no formatting.
        if (sink == null || level > sink.getVerbosity()) {
            return;
        }
        String message = MessageFormatter.format(fmt, args);
        // Only LogBase sinks are masked here. Other sinks receive the formatted message unchanged.
        sink.log(level, sink instanceof LogBase ? ((LogBase) sink).maskValue(message) : message, category.name());
    }
}
