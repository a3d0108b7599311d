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
	 * @param listener	Listener object that we will forward callbacks to
	 */
	public CallbackForwarder (EngineEventHandler listener)
		{			this (listener, null);		}

	/**
	 * Constructor
	 *
	 * @param listener			Listener object that we will forward callbacks to
	 * @param caller	"Parent" object this class instance is wrapping
	 */
	public CallbackForwarder (EngineEventHandler listener, Object caller)
		{
		// The listener may be null; every callback checks it and does nothing in that case.
		this.listener=listener;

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
	public void onServerMessage (String serverId, String message, int statusCode, String statusMessage)
		{
		if (listener!=null)
			listener.onServerMessage(serverId,message,statusCode,statusMessage);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onThreadError (String threadId, String targetId, String errorMessage)
		{
		if (listener!=null)
			listener.onThreadError(threadId,targetId,errorMessage);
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
	public void onThreadMessage (String threadId, String message, int statusCode, String statusMessage)
		{
		if (listener!=null)
			listener.onThreadMessage(threadId,message,statusCode,statusMessage);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onConnectionState (int targetId, String connectionState)
		{
		if (listener!=null)
			listener.onConnectionState(targetId, connectionState);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onSourceInfo (String sourceId, String instanceInfo)
		{
		if (listener!=null)
			listener.onSourceInfo(sourceId,instanceInfo);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onSessionEvent (String targetId, String sessionId, String eventName, String commandData)
		{
		if (listener!=null)
			listener.onSessionEvent(targetId,sessionId,eventName,commandData);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onError (String errorCode, String message, String offset)
		{
		if (listener!=null)
			listener.onError(errorCode,message,offset);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onNotice (String sessionId, String commandData, String noticeId)
		{
		if (listener!=null)
			listener.onNotice(sessionId,commandData,noticeId);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onConnectionInfo (String connInfo)
		{
		if (listener!=null)
			listener.onConnectionInfo(connInfo);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onData (String dataType, String targetInfo, String commandData, String additionalInfo)
		{
		if (listener!=null)
			listener.onData(dataType,targetInfo,commandData,additionalInfo);
		}

	/**
	 * Forwards the callback to the listener
	 */
	@Override
	public void onBlock (int messageId, String commandName, int blockSize, String frameData, String messageData, String errorMessage, String statusCode, int blockIndex)
		{
		if (listener!=null)
			listener.onBlock(messageId,commandName,blockSize,frameData,messageData,errorMessage,statusCode,blockIndex);
		}

	}
