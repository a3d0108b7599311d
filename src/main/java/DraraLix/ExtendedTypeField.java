package DraraLix;

class ExtendedTypeField extends FieldBase
{
	public ExtendedTypeField()
	{
		super();

		setHeader(encodeLong(41L));

		// Sets bits 7 and 6, a flag value of 192.
		setTag(1 << 7 | 1 << 6);
	}

	// Sets the value as a text string.
	public void setStringValue(String value)
	{
		// The second argument selects the form: 0 for text, 1 for a 64-bit integer.
		addField(encodeString(value), 0);
	}

	// Sets the value as a 64bit signed integer.
	public void setLongValue(long value)
	{
		addField(encodeInt64(value), 1);
	}
}
