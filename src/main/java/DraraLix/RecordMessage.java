package DraraLix;

/**
 * A SEQUENCE element (tag 48) made of nine fixed fields followed by an optional SEQUENCE
 * element (tag 48, PKCS#1's otherPrimeInfos).
 */
class RecordMessage extends AsnWriter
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
	// Where the content ends, set on the first call, which starts at the content.
	private int contentEnd = -1;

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

		// The trailing element is only written when marked present, and its tag is set to 48
		// right before writing.
		if (this.optionalFlagField.isPresent())
		{
			this.optionalFlagField.setTag(48);
			this.optionalFlagField.writeTo(childAsnEncoder);
		}

		childAsnEncoder.wrap(this.tag);
		asnEncoder.append(childAsnEncoder.toByteArray());
	}

	/**
	 * Decoding stops at the first invalid field and returns the offset reached so far, without
	 * reading the rest or calling finishDecode.
	 */
	@Override
	protected int decodeContent(byte[] readBuffer, int offset)
	{
		if (contentEnd < 0)
			contentEnd = offset + contentLength;
		offset = firstField.decode(readBuffer, offset);
		if (!firstField.complete)
			return offset;

		offset = secondField.decode(readBuffer, offset);
		if (!secondField.complete)
			return offset;

		offset = thirdField.decode(readBuffer, offset);
		if (!thirdField.complete)
			return offset;

		offset = fourthField.decode(readBuffer, offset);
		if (!fourthField.complete)
			return offset;

		offset = fifthField.decode(readBuffer, offset);
		if (!fifthField.complete)
			return offset;
		offset = sixthField.decode(readBuffer, offset);
		if (!sixthField.complete)
			return offset;
		offset = seventhField.decode(readBuffer, offset);
		if (!seventhField.complete)
			return offset;
		offset = eighthField.decode(readBuffer, offset);
		if (!eighthField.complete)
			return offset;
		offset = ninthField.decode(readBuffer, offset);

		if (!ninthField.complete)
			return offset;

		// Whether the optional element is present is decided only once per instance; later decodes
		// reuse that answer.
		if (!initialized)
		{
			// When the content ends after the ninth field, the optional element is absent; while
			// it goes on, the element's tag waits for more input.
			if (!indefiniteLength && offset >= contentEnd)
				return finishDecode(readBuffer, offset);
			if (offset >= readBuffer.length)
				return offset;

			checkFlagByte(readBuffer, offset);
		}

		if (this.optionalFlagField.isPresent())
		{
			offset = optionalFlagField.decode(readBuffer, offset);
			if (!optionalFlagField.complete)
				return offset;
		}

		return finishDecode(readBuffer, offset);
	}
	
	// Marks the optional trailing element as present when the next tag is 48.
	private void checkFlagByte(byte[] readBuffer, int offset)
	{
		if (peekTag(readBuffer, offset) == 48)		
			optionalFlagField.setPresent(true);
		
		initialized = true;
	}
}
