/*
 * Script variable named "_log". Writing to its info, error or warning key sends the message to the
 * script context's log sink at the context's log level, and reading a key returns the last message
 * written.
 */
package DraraLix;

import java.util.Vector;

class LogVariableStore extends ScriptVariableBase
{
	public static String logName = "_log";
	
	LogSink sink = null;
	
	ScriptContext context = null;
	
	String infoMessage = "";
	String errorMessage = "";
	String warningMessage = "";
	
	public LogVariableStore(ScriptContext context)
	{
		name = logName;
		this.context = context;
	}
	
	@Override
	public ScriptVariable select(String key, boolean remove)
	{
		// Every key resolves to this same object.
		return this;
	}
	
	@Override
	public String getValue(String key, boolean remove)
	{
		// Keys match case-insensitively; any other key reads as null.
		if (key.toLowerCase().equals("info"))
			return infoMessage;
		else
		if (key.toLowerCase().equals("error"))
			return errorMessage;
		else
		if (key.toLowerCase().equals("warning"))
			return warningMessage;
		else
			return null;
	}
	
	@Override
	public void setValue(String key, String value)
	{
		// The sink is taken from the context on the first write and then kept; while the context
		// has none, writes are ignored and nothing is stored.
		if (sink == null)
			sink = context.logSink;
		
		if (sink != null)
		{
			if (key.toLowerCase().equals("info"))
			{
				infoMessage = value;
				sink.log(context.logLevel, "info", value);
			}
			else
			if (key.toLowerCase().equals("error"))
			{
				errorMessage = value;
				sink.log(context.logLevel, "error", value);
			}
			else
			if (key.toLowerCase().equals("warning"))
			{
				warningMessage = value;
				sink.log(context.logLevel, "warning", value);
			}
		}
	}
	
	@Override
	public Vector listKeys(String key, boolean remove)
	{
		Vector list = new Vector();
		
		list.add("error");
		list.add("info");
		list.add("warning");
	
		return list;
	}
}
