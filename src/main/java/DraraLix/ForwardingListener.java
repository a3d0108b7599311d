/*
 * Relays engine events to an optional handler. The constructor creates an Engine with this object
 * as its event sink, so each event the engine raises arrives at one of the override methods below
 * and is passed on unchanged. If no handler was given, events are dropped. lookup reads
 * configuration values back from the same engine.
 */
package DraraLix;

/**
 * Forward received events to the listener given to the constructor.  
 * 
 */
public class ForwardingListener implements EngineEvents 
{

   /**
    * May be null; every callback checks it first, so an instance without a handler still drives
    * the engine and simply discards its events.
    */
   private EngineEventHandler listener = null;
   /**
    * Created once in the constructor and never replaced; lookup and the event flow both depend on
    * it.
    */
   private Engine engine = null;

   /**
    * Constructor.
    */
   public ForwardingListener() 
   {
      // Chains through with a null handler, so events are received but not forwarded.
      this(null);
   }
   
   public ForwardingListener(EngineEventHandler listener)
	{
		this(listener,null);
	}

	/**
	 * With no lock object, this instance is used as the engine's lock. The initializing flag is
	 * true only while the engine options are applied; an AmfException from setup is rethrown
	 * unchecked, as in lookup.
	 */
	public ForwardingListener(EngineEventHandler listener, Object lockObject) 
	{
	      this.listener = listener;
	      try 
	      {
	         // Passing this as the first argument is what routes the engine's events into the
	         // forwarding methods of this class.
	         engine = new Engine(this, lockObject == null ? this : lockObject);
	         engine.initializing = true;
	         engine.setAutoStart(false);
	         engine.setLogging(false);
	         engine.setTracing(false);
	      } 
	      catch (AmfException e) 
	      {
	         throw new UncheckedAmfException(e);
	      }
	      // Reached only when every option was applied, because a failed setup leaves the
	      // constructor by the exception above.
	      engine.initializing = false;		
	}

	public String lookup(String setting) 
	{
		try 
		{			
			return engine.config(setting);
		} 
		catch (AmfException exception) 
		{
			throw new UncheckedAmfException(exception);
		}
	}
	
	@Override
	public void onServerMessage(String serverId, String message, int statusCode, String statusMessage) 
	{
	      // Same null guard as every callback here: without a handler the event is ignored instead
	      // of raising NullPointerException.
	      if (listener != null) 
	      {
	          listener.onServerMessage(serverId, message, statusCode, statusMessage);
	      }
	}

	@Override
	public void onThreadError(String threadId, String targetId, String errorMessage) 
	{
	      if (listener != null) 
	      {
	    	  listener.onThreadError(threadId, targetId, errorMessage);
	      }
	}

	@Override
	public void onReset() 
	{
	      if (listener != null) 
	      {
	    	  listener.onReset();
	      }
	}

	@Override
	public void onThreadMessage(String threadId, String message, int statusCode, String statusMessage) 
	{
	      if (listener != null) 
	      {
	    	  listener.onThreadMessage(threadId, message, statusCode, statusMessage);
	      }
	}

	@Override
	public void onConnectionState(int targetId, String connectionState) 
	{
	      if (listener != null) 
	      {
	    	  listener.onConnectionState(targetId, connectionState);
	      }
	}

	@Override
	public void onSourceInfo(String sourceId, String instanceInfo) 
	{
	      if (listener != null) 
	      {
	    	  listener.onSourceInfo(sourceId, instanceInfo);
	      }
	}

	@Override
	public void onSessionEvent(String targetId, String sessionId, String eventName, String commandData) 
	{
	      if (listener != null) 
	      {
	    	  listener.onSessionEvent(targetId, sessionId, eventName, commandData);
	      }
	}

	@Override
	public void onError(String errorCode, String message, String offset) 
	{
		if (listener != null) 
	      {
	    	  listener.onError(errorCode, message, offset);
	      }
	}

	@Override
	public void onNotice(String sessionId, String commandData, String noticeId) 
	{
	      if (listener != null) 
	      {
	    	  listener.onNotice(sessionId, commandData, noticeId);
	      }	  
	}

	@Override
	public void onConnectionInfo(String connInfo) 
	{
	      if (listener != null) 
	      {
	    	  listener.onConnectionInfo(connInfo);
	      }
	  
	}

	@Override
	public void onData(String dataType, String targetInfo, String commandData, String additionalInfo) 
	{
	      if (listener != null) 
	      {
	    	  listener.onData(dataType, targetInfo, commandData, additionalInfo);
	      }	  
	}

	@Override
	public void onBlock(int messageId, String commandName, int blockSize, String frameData, String messageData, String errorMessage, String statusCode, int blockIndex) 
	{
	      if (listener != null) 
	      {
	    	  // All eight values are passed in the order they arrive; none is inspected or
	    	  // changed.
	    	  listener.onBlock(messageId, commandName, blockSize, frameData,messageData,errorMessage,statusCode, blockIndex);
	      }
	}	
}
