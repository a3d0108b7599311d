package DraraLix;

/**
 * A SEQUENCE element (tag 48) made of nine fixed fields followed by an optional element with
 * context tag 0xA0.
 */
class RecordMessage extends AsnElement
{
	PrimitiveField firstField;
	BytesField secondField;
	BytesField thirdField;
	BytesField fourthField;
	BytesField fifthField;
	BytesField sixthField;
	BytesField seventhField;
	BytesField eighthField;
	BytesField ninthField;
	FlagField optionalFlagField;

	private boolean initialized = false;

	public RecordMessage()
	{
		super();
		super.tag = 48;

		this.firstField = new PrimitiveField();
		this.secondField = new BytesField();
		this.thirdField = new BytesField();
		this.fourthField = new BytesField();
		this.fifthField = new BytesField();
		this.sixthField = new BytesField();
		this.seventhField = new BytesField();
		this.eighthField = new BytesField();
		this.ninthField = new BytesField();
		this.optionalFlagField = new FlagField();
	}

	@Override
	public void writeTo(AsnEncoder asnEncoder)
			throws AmfException
	{
		AsnEncoder childAsnEncoder = new AsnEncoder();
		this.firstField.writeTo(childAsnEncoder);
		this.secondField.writeTo(childAsnEncoder);
		this.thirdField.writeTo(childAsnEncoder);
		this.fourthField.writeTo(childAsnEncoder);
		this.fifthField.writeTo(childAsnEncoder);
		this.sixthField.writeTo(childAsnEncoder);
		this.seventhField.writeTo(childAsnEncoder);
		this.eighthField.writeTo(childAsnEncoder);
		this.ninthField.writeTo(childAsnEncoder);

		// The trailing element is only written when marked present, and its tag is set to 0xA0
		// right before writing.
		if (this.optionalFlagField.isPresent())
		{
			this.optionalFlagField.setTag(0xA0);
			this.optionalFlagField.writeTo(childAsnEncoder);
		}

		asnEncoder.writeTag(this.tag);
		asnEncoder.writeBytes(childAsnEncoder.toByteArray());
	}

	/**
	 * Decoding stops at the first invalid field and returns the offset reached so far, without
	 * reading the rest or calling endDecode.
	 */
	@Override
	protected int readFrom(byte[] readBuffer, int offset)
	{
		offset = firstField.decode(readBuffer, offset);
		if (!firstField.valid)
			return offset;

		offset = secondField.decode(readBuffer, offset);
		if (!secondField.valid)
			return offset;

		offset = thirdField.decode(readBuffer, offset);
		if (!thirdField.valid)
			return offset;

		offset = fourthField.decode(readBuffer, offset);
		if (!fourthField.valid)
			return offset;

		offset = fifthField.decode(readBuffer, offset);
		if (!fifthField.valid)
			return offset;
		offset = sixthField.decode(readBuffer, offset);
		if (!sixthField.valid)
			return offset;
		offset = seventhField.decode(readBuffer, offset);
		if (!seventhField.valid)
			return offset;
		offset = eighthField.decode(readBuffer, offset);
		if (!eighthField.valid)
			return offset;
		offset = ninthField.decode(readBuffer, offset);

		if (!ninthField.valid)
			return offset;

		// Whether the optional element is present is decided only once per instance; later decodes
		// reuse that answer.
		if (!initialized)
		{
			// When the buffer has no bytes left after the ninth field, the optional element is
			// treated as absent.
			if (offset >= readBuffer.length)
				return endDecode(readBuffer, offset);

			checkFlagByte(readBuffer, offset);
		}

		if (this.optionalFlagField.isPresent())
			offset = optionalFlagField.decode(readBuffer, offset);

		return endDecode(readBuffer, offset);
	}
	
	// Marks the optional trailing element as present when the next tag is 48.
	private void checkFlagByte(byte[] readBuffer, int offset)
	{
		if (peekTag(readBuffer, offset) == 48)		
			optionalFlagField.setPresent(true);
		
		initialized = true;
	}
}
