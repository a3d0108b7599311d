package DraraLix;

import java.io.PrintStream;

/**
 * Base of XML processors and pipes: an optional logger and a resettable state.
 */
abstract class XmlProcessorBase
{
    private PrintStream logger = null;

    /** Runs after the subclass's fields are set up: puts the object in its initial state. */
    protected void setup()
    {
        // reset is overridden by subclasses. Calling setup before their fields exist would reset
        // fields that are still null.
        reset();
    }

    public void reset()
    {
    }

    public PrintStream getLogger()
    {
        return logger;
    }

    public void setLogger(PrintStream logger)
    {
        this.logger = logger;
    }

    protected void log(String text)
    {
        // Without a logger, the text is dropped.
        if (logger != null)
        {
            logger.println(text);
        }
    }

    protected String format(String text, Object arg)
    {
        // Every "{0}" is replaced: format("{0} of {0}", 2) gives "2 of 2", and a null arg gives
        // "null".
        return text.replace("{0}", String.valueOf(arg));
    }
}
