package DraraLix;

/**
 * Transparent wrapper that takes a listener of type LoggingListener and forwards the callbacks to it
 *
 */
public class LoggingForwarder
				implements LoggingEvents
	{
	private LoggingEngine		engine	= null;
	private LoggingListener				listener	= null;

	/**
	 * Default constructor
	 *
	 */
	public LoggingForwarder()
		{		this(null);		}

	/**
	 * Constructor
	 *
	 * @param listener	Listener object that we will forward callbacks to
	 */
	public LoggingForwarder (LoggingListener listener)
		{		this(listener, null);		}

	/**
	 * Constructor
	 *
	 * @param listener			Listener object that we will forward callbacks to
	 * @param caller	"Parent" object this class instance is wrapping
	 */
	public LoggingForwarder (LoggingListener listener, Object caller)
		{
		// The listener may be null; every callback then does nothing.
		this.listener=listener;

		try
			{
			// With no caller given, this wrapper itself is the owner passed to the engine.
			engine = new LoggingEngine(this, caller==null ? this:caller);
			engine.initializing = true;
			engine.setEnabled(false);
			}
		catch (AmfException e)
			{
			throw new UncheckedAmfException(e);
			}
		engine.initializing = false;
		}


	/**
	 * Formats a string with the wrapped engine
	 *
	 * @param setting	String to format
	 * @return	Formatted string
	 */
	public String format (String setting)
		{
		// The engine's AmfException is rethrown as UncheckedAmfException.
		try { return engine.config(setting); }
		catch (AmfException e) { throw new UncheckedAmfException(e); }
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onLog (int level, String message)
		{
		if (listener!=null)
			listener.onLog(level,message);
		}


	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onRecord (String source, String category, String message, String[] details)
		{
		// The array is handed on as it is; it is not copied here.
		if (listener!=null)
			listener.onRecord(source,category,message,details);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onMessage (String text)
		{
		if (listener!=null)
			listener.onMessage(text);
		}

	}
