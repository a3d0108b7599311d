package DraraLix;

/**
 * Transparent wrapper that takes a listener of type xme and forwards the callbacks to it
 *
 */
public class LoggingForwarder
				implements kua
	{
	private ov		engine	= null;
	private xme				listener	= null;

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
	public LoggingForwarder (xme l)
		{		this(l, null);		}

	/**
	 * Constructor
	 *
	 * @param l			Listener object that we will forward callbacks to
	 * @param caller	"Parent" object this class instance is wrapping
	 */
	public LoggingForwarder (xme l, Object caller)
		{
		// The listener may be null; every callback then does nothing.
		listener=l;

		try
			{
			// With no caller given, this wrapper itself is the owner passed to the engine.
			engine = new ov(this, caller==null ? this:caller);
			engine.bW = true;
			engine.e(false);
			}
		catch (tla e)
			{

			}
		// This runs even after a tla; if the ov constructor failed, engine is null here and this
		// line throws NullPointerException.
		engine.bW = false;
		}


	/**
	 * Formats a string with the wrapped engine
	 *
	 * @param s	String to format
	 * @return	Formatted string
	 */
	public String format (String s)
		{
		// The checked tla is rethrown wrapped in the unchecked fpe.
		try { return engine.aU(s); }
		catch (tla e) { throw new fpe(e); }
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void a (int first, String second)
		{
		if (listener!=null)
			listener.a(first,second);
		}


	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void a (String first, String second, String third, String[] fourth)
		{
		// The array is handed on as it is; it is not copied here.
		if (listener!=null)
			listener.a(first,second,third,fourth);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void a (String first)
		{
		if (listener!=null)
			listener.a(first);
		}

	}
