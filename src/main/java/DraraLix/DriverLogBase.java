package DraraLix;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * A log target named by the Logfile property: a file that lines are appended to, or, through
 * create, "JAVALOG://name" for the java.util.logging logger of that name (JavaLogDriverLog).
 * The target is opened on its first line; each line also goes to the LogWriter listeners.
 */
public class DriverLogBase implements LogWriter {
    private final String sourceName;
    protected final String location;
    private final Vector listeners;
    private Writer out;
    private boolean opened;

    public DriverLogBase(String name, String location, Vector listeners) {
        this.sourceName = name;
        this.location = location;
        this.listeners = listeners;
    }

    /** The target for a Logfile value. */
    public static DriverLogBase create(String name, String location, Vector listeners) {
        if (location.startsWith("JAVALOG://")) {
            return new JavaLogDriverLog(name, location, listeners);
        }
        return new DriverLogBase(name, location, listeners);
    }

    protected String getSourceName() {
        return sourceName;
    }

    @Override
    public synchronized void log(int level, String message) {
        try {
            // The target is opened on the first line, so creating a log never touches the file.
            // opened is set only after open succeeds, so a failed open is tried again on the next
            // line.
            if (!opened) {
                open();
                opened = true;
            }
            logMessage(level, message, true);
        } catch (Exception e) {
            // A failed open or write is reported to LogUtil and never thrown to the caller; the
            // listeners still get the line.
            LogUtil.log(e);
        }
        // A null listener list is allowed, and entries that are not LogWriters are skipped.
        if (listeners != null) {
            for (Object listener : listeners) {
                if (listener instanceof LogWriter) {
                    ((LogWriter) listener).log(level, message);
                }
            }
        }
    }

    protected void logMessage(int verbosity, String message, boolean flush) throws Exception {
        // Each line is tab-separated: local time with milliseconds, then the level number, then
        // the message.
        out.write(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t"
                + verbosity + "\t" + message + System.lineSeparator());
        if (flush) {
            out.flush();
        }
    }

    protected void open() throws Exception {
        // true appends, so earlier lines stay in the file. The text is UTF-8 whatever the platform
        // charset.
        out = new OutputStreamWriter(new FileOutputStream(location, true), StandardCharsets.UTF_8);
    }

    protected void close() throws Exception {
        if (out != null) {
            out.close();
            out = null;
        }
        // Clearing opened makes the next log call open the target again.
        opened = false;
    }
}
