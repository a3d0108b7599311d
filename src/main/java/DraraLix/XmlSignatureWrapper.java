/*
 * Wraps an XmlSignatureEngine. It sets empty defaults for input, keys, algorithms, URI and output,
 * exposes the engine's config call, and relays the engine's message and binary events to an
 * optional listener. AmfException is rethrown as UncheckedAmfException.
 */
package DraraLix;

public class XmlSignatureWrapper implements XmlSignatureEvents
{
	private XmlSignatureEngine engine = null;
	private XmlSignatureListener listener = null;

	public XmlSignatureWrapper()
	{
		this(null);
	}

	public XmlSignatureWrapper(XmlSignatureListener listener)
	{
		this(listener, null);
	}

	public XmlSignatureWrapper(XmlSignatureListener listener, Object context)
	{
		this.listener = listener;

		try
		{
			// Same setup pattern as the other wrappers: itself as event sink, initializing raised only while
			// defaults are set.
			engine = new XmlSignatureEngine(this, context == null ? this : context);
			engine.initializing= true;
			engine.setDebugMode(false);
			engine.setInputXml("");
			engine.setCertificate(new byte[0]);
			engine.setDigestAlgorithm("");
			engine.setSignatureAlgorithm("");
			// The validation status starts as "ok" rather than empty, unlike the other defaults.
			engine.setValidationStatus("ok");
			engine.setPrivateKey(new byte[0]);
			engine.setReferenceUri("");
			engine.setOutputXml("");

		}
		catch (AmfException error)
		{
			throw new UncheckedAmfException(error);
		}

		// Cleared only when setup succeeded; a setup failure propagates from the constructor.
		engine.initializing= false;
	}

	public String process(String setting)
	{
		try
		{
			return engine.config(setting);
		}
		catch (AmfException error)
		{
			throw new UncheckedAmfException(error);
		}
	}

	@Override
public void onMessage(int code, String text)
	{
		// Events are dropped when no listener was given.
		if (listener != null)
		{
			listener.onMessage(code, text);
		}
	}

	@Override
public void onBinary(String name, byte[] data)
	{
		if (listener != null)
		{
			listener.onBinary(name, data);
		}
	}
}
