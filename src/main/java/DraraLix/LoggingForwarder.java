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
	 * @param l	Listener object that we will forward callbacks to
	 */
	public LoggingForwarder (LoggingListener l)
		{		this(l, null);		}

	/**
	 * Constructor
	 *
	 * @param l			Listener object that we will forward callbacks to
	 * @param caller	"Parent" object this class instance is wrapping
	 */
	public LoggingForwarder (LoggingListener l, Object caller)
		{
		// The listener may be null; every callback then does nothing.
		listener=l;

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
	 * @param s	String to format
	 * @return	Formatted string
	 */
	public String format (String s)
		{
		// The engine's AmfException is rethrown as UncheckedAmfException.
		try { return engine.config(s); }
		catch (AmfException e) { throw new UncheckedAmfException(e); }
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onLog (int first, String second)
		{
		if (listener!=null)
			listener.onLog(first,second);
		}


	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onRecord (String first, String second, String third, String[] fourth)
		{
		// The array is handed on as it is; it is not copied here.
		if (listener!=null)
			listener.onRecord(first,second,third,fourth);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onMessage (String first)
		{
		if (listener!=null)
			listener.onMessage(first);
		}

	}
