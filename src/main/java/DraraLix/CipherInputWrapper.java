package DraraLix;

public class CipherInputWrapper implements CipherInputEvents
{
	private CipherInputComponent cipher = null;
	private CipherInputListener listener = null;

	public CipherInputWrapper()
	{
		this(null);
	}

	public CipherInputWrapper(CipherInputListener listener)
	{
		this(listener, null);
	}

	public CipherInputWrapper(CipherInputListener listener, Object context)
	{
		this.listener = listener;

		try
		{
			// Itself as event sink and the default context, as in the other wrappers.
			cipher = new CipherInputComponent(this, context == null ? this : context);
			cipher.bW= true;
			cipher.e(false);
			cipher.a(new byte[0]);
			cipher.a(1);
			cipher.b("");
			cipher.a("");

		}
		catch (AmfException error)
		{

		}

		cipher.bW= false;
	}

	public String process(String data)
	{
		try
		{
			// Component errors are rethrown unchecked.
			return cipher.aU(data);
		}
		catch (AmfException error)
		{
			throw new ComponentRuntimeException(error);
		}
	}
}
