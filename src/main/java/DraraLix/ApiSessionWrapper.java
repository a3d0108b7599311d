/*
 * Wraps an ApiSession as a plain object. The constructor creates the session with this wrapper as
 * its event sink and sets default properties. The send and read methods pass calls straight
 * through, and the session's events are relayed to an optional listener. A checked AmfException
 * from any call is rethrown as UncheckedAmfException, so callers need no throws clause.
 */
package DraraLix;

public class ApiSessionWrapper implements ApiSessionEvents
{
	private ApiSession client = null;
	private ApiSessionListener listener = null;

	public ApiSessionWrapper()
	{
		this(null);
	}

	public ApiSessionWrapper(ApiSessionListener listener)
	{
		this(listener, null);
	}

	public ApiSessionWrapper(ApiSessionListener listener, Object context)
	{
		this.listener = listener;

		try
		{
			// When no context is given, the wrapper itself is passed as the context object.
			client = new ApiSession(this, context == null ? this : context);
			// The property setters below run while initializing is true and it is cleared after them; an
			// AmfException from setup is rethrown unchecked.
			client.initializing= true;
			client.setDebugMode(false);
			client.setUrl("");
			client.setUser("");
			client.setPassword("");
			client.setProtocol("");
			client.setUseSsl(false);

		}
		catch (AmfException error)
		{
			throw new UncheckedAmfException(error);
		}

		// Reached only when setup did not throw; on failure the constructor exits with the
		// exception before this line.
		client.initializing= false;
	}

	public void sendCommand(String input)
	{
		try
		{
			// The input is wrapped in a RequestEntry on its own; sendRecord instead builds one
			// from the four record fields.
			client.send(new RequestEntry(input));
		}
		catch (AmfException error)
		{
			throw new UncheckedAmfException(error);
		}
	}

	public void sendRecord(int recordid, String recordtype, String value, String recordname)
	{
		try
		{
			client.send(new RequestEntry(recordid, recordtype, value, recordname));
		}
		catch (AmfException error)
		{
			throw new UncheckedAmfException(error);
		}
	}

	public String readValue(String name)
	{
		try
		{
			// The named setting is looked up through the session's config call, and its string
			// result is returned as is.
			return client.config(name);
		}
		catch (AmfException error)
		{
			throw new UncheckedAmfException(error);
		}
	}

	@Override
public void onFlags(String channel, String fin, boolean[] rsv)
	{
		// With no listener, the event is dropped silently; the same null check guards every relay
		// method below.
		if (listener != null)
		{
			listener.onFlags(channel, fin, rsv);
		}
	}

	@Override
public void onMessage(int mask, String message)
	{
		if (listener != null)
		{
			listener.onMessage(mask, message);
		}
	}

	@Override
public void onBinary(String message, byte[] data)
	{
		if (listener != null)
		{
			listener.onBinary(message, data);
		}
	}

	@Override
public void onEntry(String type, String value, String id, String name)
	{
		if (listener != null)
		{
			listener.onEntry(type, value, id, name);
		}
	}

	@Override
public void onBinaryEntry(String message, String type, String name, byte[] data)
	{
		if (listener != null)
		{
			listener.onBinaryEntry(message, type, name, data);
		}
	}

	@Override
public void onFlaggedBlock(byte[] data, String type, String date, String id, boolean[] match)
	{
		if (listener != null)
		{
			listener.onFlaggedBlock(data, type, date, id, match);
		}
	}

	@Override
public void onTextChunk(String text)
	{
		if (listener != null)
		{
			listener.onTextChunk(text);
		}
	}
}
