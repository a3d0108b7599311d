/*
 * Creates a CipherInputComponent with itself as event sink and sets its defaults under the
 * initializing flag. It exposes only the component's config call and rethrows AmfException
 * unchecked.
 */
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
			// Without a context, the wrapper itself is used; a setup failure leaves initializing
			// set and propagates from the constructor.
			cipher = new CipherInputComponent(this, context == null ? this : context);
			cipher.initializing= true;
			cipher.setDebugMode(false);
			cipher.setKey(new byte[0]);
			cipher.setCipherMode(1);
			cipher.setAlgorithm("");
			cipher.setInputText("");

		}
		catch (AmfException error)
		{
			throw new UncheckedAmfException(error);
		}

		cipher.initializing= false;
	}

	public String process(String setting)
	{
		try
		{
			return cipher.config(setting);
		}
		catch (AmfException error)
		{
			throw new UncheckedAmfException(error);
		}
	}
}
