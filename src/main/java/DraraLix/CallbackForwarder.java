package DraraLix;

/**
 * Transparent wrapper that takes a listener of type xle and forwards the callbacks to it
 *
 */
public class CallbackForwarder
											implements zqa
{
	private zs		engine	= null;
	private xle				listener	= null;

	/**
	 * Default constructor
	 *
	 */
	public CallbackForwarder ()
		{			this(null);		}

	/**
	 * Constructor
	 *
	 * @param l	Listener object that we will forward callbacks to
	 */
	public CallbackForwarder (xle l)
		{			this (l, null);		}

	/**
	 * Constructor
	 *
	 * @param l			Listener object that we will forward callbacks to
	 * @param caller	"Parent" object this class instance is wrapping
	 */
	public CallbackForwarder (xle l, Object caller)
		{
		// The listener may be null; every callback checks it and does nothing in that case.
		listener=l;

		try
			{
			// With no caller given, this wrapper itself is the owner that the engine reports.
			engine = new zs(this, caller==null ? this:caller);
			// The flag is raised only while the engine is being configured and is cleared
			// afterwards.
			engine.bW = true;
			engine.e(false);
			engine.b(0);
			engine.b("");
			engine.c("");
			}
		catch (tla e)
			{

			}
		// This runs even when setup threw tla; if the zs constructor itself threw, engine is still
		// null here and this line throws NullPointerException.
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
		// The checked tla is wrapped in the unchecked fpe so that callers need not declare it.
		try { return engine.aU(s); }
		catch (tla e) { throw new fpe(e); }
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void b (String first, String second, int third, String fourth)
		{
		if (listener!=null)
			listener.a(first,second,third,fourth);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void c (String first, String second, String third)
		{
		if (listener!=null)
			listener.a(first,second,third);
		}

	/**
	 * Forwards the callback to the listener
	 *
	 */
	@Override
	public void a ()
		{
		if (listener!=null)
			listener.a();
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void a (String first, String second, int third, String fourth)
		{
		if (listener!=null)
			listener.b(first,second,third,fourth);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void a (int first, String second)
		{
		if (listener!=null)
			listener.a(first, second);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void a (String first, String second)
		{
		if (listener!=null)
			listener.a(first,second);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void b (String first, String second, String third, String fourth)
		{
		if (listener!=null)
			listener.a(first,second,third,fourth);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void b (String first, String second, String third)
		{
		if (listener!=null)
			listener.b(first,second,third);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void a (String first, String second, String third)
		{
		// The three-string a forwards to listener.c, and the three-string c forwards to
		// listener.a.
		if (listener!=null)
			listener.c(first,second,third);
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

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void a (String first, String second, String third, String fourth)
		{
		if (listener!=null)
			listener.b(first,second,third,fourth);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void a (int first, String second, int third, String fourth, String fifth, String sixth, String seventh, int eighth)
		{
		if (listener!=null)
			listener.a(first,second,third,fourth,fifth,sixth,seventh,eighth);
		}

	}
