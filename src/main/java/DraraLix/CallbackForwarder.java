package DraraLix;

/**
 * Transparent wrapper that takes a listener of type EngineEventHandler and forwards the callbacks to it
 *
 */
public class CallbackForwarder
											implements EngineEvents
{
	private CallbackEngine		engine	= null;
	private EngineEventHandler				listener	= null;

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
	public CallbackForwarder (EngineEventHandler l)
		{			this (l, null);		}

	/**
	 * Constructor
	 *
	 * @param l			Listener object that we will forward callbacks to
	 * @param caller	"Parent" object this class instance is wrapping
	 */
	public CallbackForwarder (EngineEventHandler l, Object caller)
		{
		// The listener may be null; every callback checks it and does nothing in that case.
		listener=l;

		try
			{
			// With no caller given, this wrapper itself is the owner that the engine reports.
			engine = new CallbackEngine(this, caller==null ? this:caller);
			// The flag is raised only while the engine is being configured and is cleared
			// afterwards.
			engine.initializing = true;
			engine.setEnabled(false);
			engine.setTimeout(0);
			engine.setServer("");
			engine.setSession("");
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
	public void onServerMessage (String first, String second, int third, String fourth)
		{
		if (listener!=null)
			listener.onServerMessage(first,second,third,fourth);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onThreadError (String first, String second, String third)
		{
		if (listener!=null)
			listener.onThreadError(first,second,third);
		}

	/**
	 * Forwards the callback to the listener
	 *
	 */
	@Override
	public void onReset ()
		{
		if (listener!=null)
			listener.onReset();
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onThreadMessage (String first, String second, int third, String fourth)
		{
		if (listener!=null)
			listener.onThreadMessage(first,second,third,fourth);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onConnectionState (int first, String second)
		{
		if (listener!=null)
			listener.onConnectionState(first, second);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onSourceInfo (String first, String second)
		{
		if (listener!=null)
			listener.onSourceInfo(first,second);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onSessionEvent (String first, String second, String third, String fourth)
		{
		if (listener!=null)
			listener.onSessionEvent(first,second,third,fourth);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onError (String first, String second, String third)
		{
		if (listener!=null)
			listener.onError(first,second,third);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onNotice (String first, String second, String third)
		{
		if (listener!=null)
			listener.onNotice(first,second,third);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onConnectionInfo (String first)
		{
		if (listener!=null)
			listener.onConnectionInfo(first);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onData (String first, String second, String third, String fourth)
		{
		if (listener!=null)
			listener.onData(first,second,third,fourth);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onBlock (int first, String second, int third, String fourth, String fifth, String sixth, String seventh, int eighth)
		{
		if (listener!=null)
			listener.onBlock(first,second,third,fourth,fifth,sixth,seventh,eighth);
		}

	}
