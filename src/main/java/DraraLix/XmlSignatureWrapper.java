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
			// Same setup pattern as the other wrappers: itself as event sink, bW raised only while
			// defaults are set.
			engine = new XmlSignatureEngine(this, context == null ? this : context);
			engine.bW= true;
			engine.e(false);
			engine.c("");
			engine.b(new byte[0]);
			engine.d("");
			engine.f("");
			engine.g("ok");
			engine.a(new byte[0]);
			engine.e("");
			engine.h("");

		}
		catch (AmfException error)
		{

		}

		engine.bW= false;
	}

	public String process(String entityName)
	{
		try
		{
			// Component errors come back as unchecked exceptions.
			return engine.aU(entityName);
		}
		catch (AmfException error)
		{
			throw new ComponentRuntimeException(error);
		}
	}

	@Override
public void onMessage(int fst, String data)
	{
		// Events are dropped when no listener is set.
		if (listener != null)
		{
			listener.a(fst, data);
		}
	}

	@Override
public void onBinary(String certFileName, byte[] certPassword)
	{
		if (listener != null)
		{
			listener.a(certFileName, certPassword);
		}
	}
}
